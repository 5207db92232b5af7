/*
 * Writes a debug log line under one tag; null logs as "null".
 */
package com.ixrevex.utils;

import android.util.Log;

public class MyUtil {

	public static void log(String msg) {
		Log.d("ixrevex", String.valueOf(msg));
	}
}
