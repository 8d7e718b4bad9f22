// Stand-in for com.bixolon.android.library.TextLog from Bixolon's older Android library (a device vendor's
// library that no registry serves). Only the members UsbLauncher calls; it writes to android.util.Log.
package com.bixolon.android.library;

import android.util.Log;

public class TextLog {

	public static TextLog log = new TextLog();

	public void o(String tag, String msg) {
		Log.i(tag, msg);
	}

	public void o(String msg) {
		Log.i("BXLSERVICE", msg);
	}
}
