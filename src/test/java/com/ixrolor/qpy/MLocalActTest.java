/*
 * Robolectric tests of MLocalAct, the local script browser. setUp lays out a scripts folder on the
 * mounted SD card (folder demo with one script, an empty folder, hello.py), starts the page and
 * drains the main looper. The helpers read rows straight from the list adapter and drive the
 * quick-action popup that a file tap opens. Uploads go through the DropboxApi stub, so sign-in
 * finishes on the next resume and an upload lands under the app's files dir.
 */
package com.ixrolor.qpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldeza.base.MyApp;
import com.taldeza.lib.UploadTube;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MLocalActTest {

	private File scripts;
	private ActivityController<MLocalAct> controller;
	private MLocalAct local;

	@Before
	public void setUp() throws Exception {
		Pages.phone();
		scripts = Pages.scriptsDir();
		Pages.write(new File(scripts, "demo/inner.py"), "print(1)\n");
		// Left empty on purpose: the listing skips folders with no entries, and the row count of 3
		// below relies on that.
		new File(scripts, "empty").mkdirs();
		Pages.write(new File(scripts, "hello.py"), "print('hello')\n");
		controller = Robolectric.buildActivity(MLocalAct.class).setup();
		local = controller.get();
		// Drains work the page posted while starting, so the list is filled before any test reads
		// it.
		Pages.idle();
	}

	private ListView list() {
		return (ListView) local.findViewById(android.R.id.list);
	}

	private View row(int position) {
		ListView list = list();
		// Asks the adapter for a fresh view instead of the list's attached child, so rows can be
		// read whether or not they are laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private String rowText(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private void tapRow(int position) {
		// Uses the child at the same index as the position, which matches only while the list is
		// scrolled to the top; idling afterwards lets the tap's navigation or popup take effect.
		list().performItemClick(list().getChildAt(position), position, position);
		Pages.idle();
	}

	/** Taps a file row, then the quick action at that position (0 run, 1 view, 2 upload, 3 delete). */
	private void quickAction(int row, int action) {
		tapRow(row);
		// The popup is the latest one the application saw, so each quickAction must follow its own
		// tapRow.
		ViewGroup actions = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		actions.getChildAt(action).performClick();
		Pages.idle();
	}

	@Test
	public void listsFoldersWithEntriesThenFiles() {
		// Three rows: the folder path header, demo, then hello.py; the empty folder is not listed.
		assertEquals(3, list().getAdapter().getCount());
		assertTrue(((TextView) row(0)).getText().toString().endsWith("/com.ixrolor.qpy/scripts/"));
		// Folder names carry a leading newline, and the subtitle counts the folder's entries (demo
		// holds only inner.py).
		assertEquals("\ndemo", rowText(1, R.id.gd_text));
		assertEquals("1 items", rowText(1, R.id.gd_subtitle));
		assertEquals("hello.py", rowText(2, R.id.gd_text));
		// hello.py is 15 bytes, and 15/1024 ≈ 0.015 KB, which shows as 0.0K ahead of the change
		// time.
		assertTrue(rowText(2, R.id.gd_subtitle).startsWith("0.0K,changed "));
		// No sync icon until the file has been uploaded.
		assertEquals(View.GONE, row(2).findViewById(R.id.gd_stat_image).getVisibility());
	}

	@Test
	public void entersFolderAndGoesBack() {
		tapRow(1);
		// The current dir is joined with an extra slash, hence the "//" in the suffix.
		assertTrue(local.getCurrentDir().endsWith("/scripts//demo"));
		assertEquals("inner.py", rowText(1, R.id.gd_text));
		// Back inside a subfolder returns true and moves up a level instead of finishing; onLeft
		// is what closes the page.
		assertTrue(local.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(local.getCurrentDir().endsWith("/scripts/"));
		assertFalse(local.isFinishing());
		local.onLeft(null);
		assertTrue(local.isFinishing());
	}

	@Test
	public void runAndViewActionsOpenTheFile() {
		String hello = new File(scripts, "hello.py").getPath();
		quickAction(2, 0);
		// getNextStartedActivity consumes the intent, so the view action's intent is the next one
		// handed out.
		assertEquals(hello, shadowOf(local).getNextStartedActivity().getStringExtra(_ABaseAct.EXTRA_SCRIPT));
		quickAction(2, 1);
		Intent view = shadowOf(local).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(hello, view.getData().getPath());
	}

	@Test
	public void deletesFileAfterConfirming() {
		// Delete only asks; the file stays until the positive button is pressed.
		quickAction(2, 3);
		assertTrue(new File(scripts, "hello.py").exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Pages.idle();
		assertFalse(new File(scripts, "hello.py").exists());
		// The list is reloaded after the delete, leaving the header and demo.
		assertEquals(2, list().getAdapter().getCount());
	}

	@Test
	public void uploadAfterSignInCopiesFileAndShowsSynced() {
		// Runs AsyncTask work inline on the calling thread, so the upload is done when quickAction
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		local.onDropBox(null);
		// The stub's sign-in completes on return to the page: pausing and resuming lets the page
		// finish it and show the connect toast.
		controller.pause().resume();
		assertEquals(local.getString(R.string.dropbox_connect_ok), ShadowToast.getTextOfLatestToast());
		local.onDropBox(null);
		assertEquals(local.getString(R.string.dropbox_logined), ShadowToast.getTextOfLatestToast());

		quickAction(2, 2);
		// The stub copies the file under the files dir's dropbox folder, at scripts/hello.py.
		assertEquals("print('hello')\n", Pages.read(new File(local.getFilesDir(), "dropbox/scripts/hello.py")));
		ImageView state = (ImageView) row(2).findViewById(R.id.gd_stat_image);
		assertEquals(View.VISIBLE, state.getVisibility());
		// A row built after the upload shows the Dropbox sync icon.
		assertEquals(R.drawable.bsync_dropbox_d, shadowOf(state.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void uploadWithoutSignInStartsIt() {
		// Without a token, upload starts the sign-in instead and copies nothing.
		quickAction(2, 2);
		assertEquals(local.getString(R.string.dropbox_login), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(local.getFilesDir(), "dropbox/scripts/hello.py").exists());
		controller.pause().resume();
		assertEquals(local.getString(R.string.dropbox_connect_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondUploadOfRunningTaskShowsItsDialog() throws Exception {
		// Drops every submitted command, so the upload task never runs and stays queued.
		ShadowPausedAsyncTask.overrideExecutor(command -> { });
		local.onDropBox(null);
		controller.pause().resume();
		Pages.write(new File(scripts, "slow.py"), "");
		// Reloads the current folder so slow.py appears as row 3, after hello.py.
		local.myloadContentL("", -1);
		Pages.idle();
		// MyApp's queue may already hold tasks, so counts are taken relative to this baseline.
		int tasks = MyApp.getInstance().getTaskQueue().size();
		quickAction(3, 2);
		assertEquals(tasks + 1, MyApp.getInstance().getTaskQueue().size());
		UploadTube task = (UploadTube) MyApp.getInstance().getTaskQueue().get(tasks);
		assertEquals("slow.py", task.getTitle());
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.dismiss();
		// Tapping upload again for a file whose task is still queued adds no task and shows that
		// task's dialog again.
		quickAction(3, 2);
		assertEquals(tasks + 1, MyApp.getInstance().getTaskQueue().size());
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertTrue(progress.isShowing());
	}
}
