/*
 * Small storage helpers that say whether external storage is mounted and show a byte count in
 * kilobytes.
 */
package com.taldeza.util;

import android.os.Environment;

import java.util.Locale;

public class NUtil {

	public static boolean isExternalStorageExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The size in KB with one decimal, e.g. 1536 gives "1.5". */
	public static String getSizeAsKS(long size) {
		// Locale.US keeps a dot as the decimal mark in every locale.
		return String.format(Locale.US, "%.1f", size / 1024.0);
	}
}
