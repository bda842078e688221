/*
 * Builds the about page from resources: the title joins the app name with the installed version
 * name, the body is about_content, and the page is then registered with MyApp.
 */
package com.ixrolor.qpy;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.taldeza.base.MyApp;

/** The about page: the app's name, version and about text. */
public class OAboutAct extends _ABaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.o_about);
		setTitle(R.string.m_title_aboutus);
		// The version stays empty when the package lookup fails, so the title is the app name and
		// a trailing space; "QPy" and "1.0" give "QPy 1.0".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.about_title)).setText(getString(R.string.app_name) + " " + version);
		((TextView) findViewById(R.id.about)).setText(R.string.about_content);
		MyApp.getInstance().addActivity(this);
	}

	@Override
	Context getContext() {
		return this;
	}
}
