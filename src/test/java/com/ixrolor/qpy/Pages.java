package com.ixrolor.qpy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.taldeza.util.NAction;
import com.taldeza.util.VeDate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** What the page tests share: a phone with its SD card in, and pages started as the app starts them. */
final class Pages {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Mounts the SD card and marks the update check as just done, so that no page asks the server. */
	static void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NAction.setUpdateCheckTime(context(), VeDate.getStringDateHourAsInt());
	}

	static File appDir() {
		return new File(Environment.getExternalStorageDirectory(), CONF.BASE_PATH);
	}

	static File scriptsDir() {
		File dir = new File(appDir(), CONF.DFROM_QPY);
		dir.mkdirs();
		return dir;
	}

	static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	static <T extends Activity> T start(Class<T> page) {
		ActivityController<T> controller = Robolectric.buildActivity(page).setup();
		idle();
		return controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page that the given page started last, started in turn. */
	static Activity next(Activity from) throws Exception {
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(page, intent).setup().get();
		idle();
		return activity;
	}
}
