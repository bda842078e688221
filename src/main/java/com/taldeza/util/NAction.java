/*
 * Reads and writes the "ext" SharedPreferences file. String settings are looked up by name and
 * give "" when unset, while the update check time and q are kept as ints under their own keys. It
 * also supplies the app's code and version code, which the update check sends.
 */
package com.taldeza.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

/** The app's settings: ext settings (from the update server), the update check time and interval. */
public class NAction {
	private static final String PREFS = "ext";
	private static final String CHECK_TIME = "update_check_time";
	private static final String Q = "update_q";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The app's code: the last part of its package name. */
	public static String getCode(Context context) {
		String pkg = context.getPackageName();
		// "x.y.qpy" gives "qpy"; a name with no dot gives lastIndexOf -1, so the whole name is
		// returned.
		return pkg.substring(pkg.lastIndexOf('.') + 1);
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not found gives 0.
			return 0;
		}
	}

	public static String getExtP(Context context, String name) {
		// An unset name reads as "", which callers test with equals("").
		return prefs(context).getString(name, "");
	}

	public static void setExtP(Context context, String name, String value) {
		// commit writes synchronously, so each call blocks until the value is stored.
		prefs(context).edit().putString(name, value).commit();
	}

	public static int getUpdateCheckTime(Context context) {
		return prefs(context).getInt(CHECK_TIME, 0);
	}

	public static void setUpdateCheckTime(Context context, int time) {
		prefs(context).edit().putInt(CHECK_TIME, time).commit();
	}

	public static int getUpdateQ(Context context) {
		return prefs(context).getInt(Q, 0);
	}

	public static void setUpdateQ(Context context, int q) {
		prefs(context).edit().putInt(Q, q).commit();
	}

	public static Intent openRemoteLink(Context context, String link) {
		// context is not used, and the link is parsed exactly as stored.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
	}
}
