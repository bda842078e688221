/*
 * Static helpers for the page tests: they prepare the emulated SD card and script files, start
 * pages through Robolectric activity controllers, follow the intent one page starts into the next
 * page, and pump the main looper, which runs posted work only when idle() is called. await pairs
 * real sleeps with idle() so results posted from background threads get delivered.
 */
package com.ixrolor.qpy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.taldeza.util.NAction;
import com.taldeza.util.VeDate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the page tests share: a phone with its SD card in, and pages started as the app starts them. */
final class Pages {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Mounts the SD card and marks the update check as just done, so that no page asks the server. */
	static void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Stores the current date-hour as the last check time.
		NAction.setUpdateCheckTime(context(), VeDate.getStringDateHourAsInt());
	}

	static File appDir() {
		return new File(Environment.getExternalStorageDirectory(), CONF.BASE_PATH);
	}

	static File scriptsDir() {
		// mkdirs does nothing when the folder exists, so every call gives the same ready folder.
		File dir = new File(appDir(), CONF.DFROM_QPY);
		dir.mkdirs();
		return dir;
	}

	static File write(File file, String text) throws IOException {
		// Creates missing parents and overwrites an existing file, in the platform's default
		// charset.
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
		return nextController(from).get();
	}

	static ActivityController<? extends Activity> nextController(Activity from) throws Exception {
		// The shadow hands each started intent out once; a second call gives the next one, or
		// null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(page, intent).setup();
		idle();
		return controller;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// 100 rounds of 100 ms each; every round idles the looper so posted results arrive. If the
		// condition still fails, the assert below fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Installs the interpreter as the first-run dialog's OK does, its background work run at once. */
	static void install(_ABaseAct page) {
		// The override stays in force for later AsyncTasks in the same test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		page.new InstallAsyncTask().execute();
		idle();
	}

	static String read(File file) {
		try {
			return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (IOException e) {
			// Wrapped unchecked so read can be used inside await's lambdas.
			throw new java.io.UncheckedIOException(e);
		}
	}
}
