/*
 * Writes each page view it is given, with CONF.GOOGLE_TRACKER_ID, to the debug log.
 */
package com.ixrolor.qpy;

import android.app.Application;
import android.util.Log;

public class MNApp extends Application {

	/** Analytics stand-in: the page views are only logged. */
	public void trackPageView(String page) {
		Log.d("MNApp", "trackPageView " + page + " (" + CONF.GOOGLE_TRACKER_ID + ")");
	}
}
