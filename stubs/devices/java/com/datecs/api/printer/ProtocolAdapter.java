// Stand-in for com.datecs.api.printer.ProtocolAdapter from Datecs' printer SDK (a device vendor's library
// that no registry serves). Only the members PrintingActivity calls. It reports the protocol off, so the
// printer gets the raw streams of the connection it was given.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {

	private final InputStream vhod;
	private final OutputStream izhod;

	public ProtocolAdapter(InputStream in, OutputStream out) {
		vhod = in;
		izhod = out;
	}

	public boolean isProtocolEnabled() {
		return false;
	}

	public Channel getChannel(int channel) {
		return new Channel();
	}

	public InputStream getRawInputStream() {
		return vhod;
	}

	public OutputStream getRawOutputStream() {
		return izhod;
	}

	public class Channel {

		public InputStream getInputStream() {
			return vhod;
		}

		public OutputStream getOutputStream() {
			return izhod;
		}

		public void pullEvent() throws IOException {
		}
	}
}
