/*
 * Formats the current local hour as a yyyyMMddHH number, so later hours compare larger.
 */
package com.taldeza.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VeDate {

	/** Now as yyyyMMddHH, e.g. 2026121609. */
	public static int getStringDateHourAsInt() {
		return Integer.parseInt(new SimpleDateFormat("yyyyMMddHH").format(new Date()));
	}
}
