/*
 * Turns an epoch time in seconds into an "ago" text using the largest unit in UNITS that fits.
 */
package com.taldeza.util;

public class DateTimeHelper {
	private static final long[] UNITS = { 1, 60, 3600, 86400, 30 * 86400L, 365 * 86400L };

	/**
	 * How long ago the time (in seconds) was, in the largest whole unit: labels hold the words for
	 * seconds, minutes, hours, days, months and years, e.g. "3" + " hours ago".
	 */
	public static String converTime(long seconds, String[] labels) {
		long ago = Math.max(0, System.currentTimeMillis() / 1000 - seconds);
		int unit = UNITS.length - 1;
		// For 7200 s the loop steps down past years, months and days and stops at hours, giving
		// 7200/3600 = 2 followed by labels[2].
		while (unit > 0 && ago < UNITS[unit]) {
			unit--;
		}
		return (ago / UNITS[unit]) + labels[unit];
	}
}
