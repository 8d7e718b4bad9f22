// Stand-in for com.datecs.api.printer.Printer from Datecs' printer SDK (a device vendor's library that no
// registry serves). Only the members PrintingActivity calls. It passes the text and the QR data it is sent,
// in order, to the output stream it was given (the text in the code page named by the caller).
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer {

	private final OutputStream izhod;

	public Printer(InputStream in, OutputStream out) {
		izhod = out;
	}

	public PrinterInformation getInformation() {
		return new PrinterInformation();
	}

	public void reset() {
	}

	public void printTaggedText(String text, String codepage) throws IOException {
		izhod.write(text.getBytes(codepage));
	}

	public void setAlign(int align) {
	}

	public void printQRCode(int size, int eccLevel, String data) throws IOException {
		izhod.write(data.getBytes("US-ASCII"));
	}

	public void feedPaper(int lines) {
	}

	public void flush() throws IOException {
		izhod.flush();
	}
}
