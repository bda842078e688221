/*
 * A lazily created, process-wide registry of open pages and a shared list of async tasks; exit
 * finishes every page registered so far and then forgets them.
 */
package com.taldeza.base;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Keeps the app's open pages and running tasks. */
public class MyApp {
	private static MyApp instance;
	private final List<Activity> activityList = new LinkedList<Activity>();
	private final ArrayList<AsyncTask<?, ?, ?>> taskQueue = new ArrayList<AsyncTask<?, ?, ?>>();

	public static synchronized MyApp getInstance() {
		// getInstance is synchronized so that two threads cannot each create an instance.
		if (instance == null) {
			instance = new MyApp();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// A page stays in the list until exit; a page registered twice is listed twice.
		activityList.add(activity);
	}

	/** Also makes sure that the folder <external storage>/basePath/scriptsDir exists. */
	public void addActivity(Activity activity, String basePath, String scriptsDir) {
		addActivity(activity);
		// mkdirs does nothing when the folder already exists, and its result is not checked.
		new File(Environment.getExternalStorageDirectory(), basePath + "/" + scriptsDir).mkdirs();
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing the list after finishing lets pages opened later register afresh.
		activityList.clear();
	}

	public ArrayList<AsyncTask<?, ?, ?>> getTaskQueue() {
		return taskQueue;
	}
}
