/*
 * Tests that run Python scripts end to end: the first-run install dialog, playScript writing a
 * script's output to a log file and opening OLogAct, the rejection of non-.py files, a QR scan
 * result saved as qrcode.py then shown and run, and OLogAct's texts for a missing source or log.
 * Script output and the viewer's text arrive off the main thread, so those checks poll with
 * Pages.await.
 */
package com.ixrolor.qpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScriptRunTest {

	@Before
	public void setUp() {
		Pages.phone();
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String logOf(File script) {
		// The log sits in the app dir, named after the script: two.py gives two.py.log.
		return new File(Pages.appDir(), script.getName() + ".log").getPath();
	}

	@Test
	public void firstRunDialogInstallsTheInterpreter() throws Exception {
		// So the install task started by the dialog's OK finishes before the assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MIndexAct home = Pages.start(MIndexAct.class);
		// A fresh emulated device has no interpreter, so the home page opens the install dialog at
		// start.
		assertTrue(home.isInstallNeeded());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Pages.idle();
		assertFalse(home.isInstallNeeded());
		assertEquals(home.getString(R.string.py_install_ok), ShadowToast.getTextOfLatestToast());
		// Runs the installed binary as a real process on the host, so this passes only where the
		// host can execute it; 6 * 7 prints 42.
		Process python = new ProcessBuilder(new File(home.getFilesDir(), "bin/python").getPath(), "-c", "print(6 * 7)").start();
		assertEquals("42\n", new String(python.getInputStream().readAllBytes(), "UTF-8"));
	}

	@Test
	public void playScriptWritesItsOutputToTheLogPage() throws Exception {
		MIndexAct home = Pages.start(MIndexAct.class);
		Pages.install(home);
		File script = Pages.write(new File(Pages.scriptsDir(), "two.py"),
				"import os\nprint(os.path.basename(os.getcwd()))\nprint('second line')\n");
		home.playScript(script.getPath());
		// The toast comes at once; the output is only awaited below.
		assertEquals(home.getString(R.string.run_ok), ShadowToast.getTextOfLatestToast());
		final File log = new File(logOf(script));
		Pages.await(() -> log.exists() && Pages.read(log).equals("scripts\nsecond line\n"));

		// playScript also started the log page; this starts that intent.
		ActivityController<? extends Activity> controller = Pages.nextController(home);
		final OLogAct logPage = (OLogAct) controller.get();
		assertEquals(home.getString(R.string.m_title_log), logPage.getTitle().toString());
		Pages.await(() -> text(logPage, R.id.about_log).equals("scripts\nsecond line\n"));
		assertEquals("Log of two.py", text(logPage, R.id.about_title));
		controller.destroy();
	}

	@Test
	public void onlyPyFilesRun() {
		MIndexAct home = Pages.start(MIndexAct.class);
		// notes.txt is never created; it is turned away with a toast and nothing is started.
		home.playScript(new File(Pages.scriptsDir(), "notes.txt").getPath());
		assertEquals(home.getString(R.string.not_py_file), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void scannedScriptIsSavedShownAndRun() throws Exception {
		MIndexAct home = Pages.start(MIndexAct.class);
		Pages.install(home);
		// Item 0 of the menu dialog starts the barcode scanner's SCAN intent.
		home.onMenu(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent scan = shadowOf(home).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// Feeds the scanner's answer back; the text is saved as qrcode.py without a trailing
		// newline, and the viewer then shows it with one.
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "print('scanned')"));
		File script = new File(Pages.scriptsDir(), "qrcode.py");
		assertEquals("print('scanned')", Pages.read(script));

		ActivityController<? extends Activity> controller = Pages.nextController(home);
		final OLogAct source = (OLogAct) controller.get();
		Pages.await(() -> text(source, R.id.about_log).equals("print('scanned')\n"));
		assertEquals("Source of qrcode.py", text(source, R.id.about_title));
		// Play asks for confirmation first; only the positive button runs the script.
		source.findViewById(R.id.play_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(source.getString(R.string.exec_script), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final File log = new File(logOf(script));
		Pages.await(() -> log.exists() && Pages.read(log).equals("scanned\n"));
		controller.destroy();
	}

	@Test
	public void viewerTellsOfMissingSourceAndLog() throws Exception {
		String missing = new File(Pages.scriptsDir(), "gone.py").getPath();
		// The same missing script in both modes: detail reports no source, log reports no log.
		for (String mode : new String[] { "detail", "log" }) {
			Intent intent = new Intent(Pages.context(), OLogAct.class).putExtra(_ABaseAct.EXTRA_SCRIPT, missing)
					.putExtra(_ABaseAct.EXTRA_MODE, mode);
			ActivityController<OLogAct> controller = org.robolectric.Robolectric.buildActivity(OLogAct.class, intent).setup();
			final OLogAct page = controller.get();
			final String expected = page.getString(mode.equals("detail") ? R.string.no_src_info : R.string.no_log_info);
			Pages.await(() -> text(page, R.id.about_log).equals(expected));
			controller.destroy();
		}
	}
}
