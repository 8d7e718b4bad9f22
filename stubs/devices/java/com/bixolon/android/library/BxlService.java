// Stand-in for com.bixolon.android.library.BxlService from Bixolon's older Android library (a device
// vendor's library that no registry serves). Only the members BxlExample and UsbLauncher call. It is given
// no connection, so it passes what it is sent, in order, to standard output; Connect reports success (0).
package com.bixolon.android.library;

import android.app.Activity;
import android.os.Handler;

public class BxlService {

	public static boolean recievedState = false;

	public BxlService() {
	}

	public int Connect() {
		return 0;
	}

	public int Disconnect() {
		return 0;
	}

	public int SetCharacterSet(int characterSet) {
		return 0;
	}

	public int PrintText(String data, int alignment, int attribute, int textSize) {
		System.out.print(data);
		return 0;
	}

	public int LineFeed(int lines, boolean bToPrinter) {
		for (int i = 0; i < lines; i++)
			System.out.print("\n");
		return 0;
	}

	public int PrintBarcode(byte[] data, int length, int symbology, int height, int width, int alignment,
			int textPosition) {
		System.out.print(new String(data, 0, length) + "\n");
		return 0;
	}

	// brez tiskalnika na USB ni stanja, ki bi ga vrnili
	public static void transmitLastStatusBack(byte[] status, Handler handler, Activity activity) {
	}
}
