/*
 * Robolectric tests of the home page: the first-run and no-storage dialogs, the intro text and its
 * links, the four-item menu, the action-bar about entry, ending the app when home is destroyed,
 * and the folder-first sort. When the page must see script files, they are written into
 * Pages.scriptsDir() before the page starts.
 */
package com.ixrolor.qpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.taldeza.util.NAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MIndexActTest {

	@Before
	public void setUp() {
		Pages.phone();
	}

	private static String introText(MIndexAct home) {
		return ((TextView) home.findViewById(R.id.intro_link)).getText().toString();
	}

	@Test
	public void firstRunAsksToInstall() {
		MIndexAct home = Pages.start(MIndexAct.class);
		// With no ext setting the intro is t_intro, and with no interpreter installed the latest
		// dialog asks for initialization.
		assertEquals(home.getString(R.string.t_intro), introText(home));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.need_initialization), shadowOf(dialog).getMessage());
		// Starting home also creates the scripts folder.
		assertTrue(Pages.scriptsDir().isDirectory());
	}

	@Test
	public void noSdCardShowsItsDialog() {
		// The storage state is set before the page starts, so the page finds storage removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MIndexAct home = Pages.start(MIndexAct.class);
		assertEquals(home.getString(R.string.not_sd), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void introComesFromExtSettingAndLinksToQuickLink() {
		// conf_qpy_intro is an ext setting, the kind that checkUpdate stores from the server's
		// answer.
		NAction.setExtP(Pages.context(), "conf_qpy_intro", "Hello from the server");
		MIndexAct home = Pages.start(MIndexAct.class);
		assertEquals("Hello from the server", introText(home));

		home.findViewById(R.id.intro_link).performClick();
		// Without app_quick_link, a tap on the intro opens CONF.SCRIPT_SITE.
		assertEquals(CONF.SCRIPT_SITE, shadowOf(home).getNextStartedActivity().getDataString());
		NAction.setExtP(Pages.context(), "app_quick_link", "http://quick.example/");
		// Once app_quick_link is set, onIntro opens it as an ACTION_VIEW intent.
		home.onIntro(null);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://quick.example/", intent.getDataString());
	}

	@Test
	public void menuDocumentsOpensDocumentLink() {
		MIndexAct home = Pages.start(MIndexAct.class);
		home.onMenu(null);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The menu has four items; items 1, 2 and 3 (maker, Python apps, documents) are tested in
		// this class.
		assertEquals(4, menu.getListView().getCount());
		shadowOf(menu).clickOnItem(3);
		// The document link is SCRIPT_SITE with document.html appended.
		assertEquals(CONF.SCRIPT_SITE + "document.html", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void menuPythonAppsRunsPickedScript() throws Exception {
		java.io.File dir = Pages.scriptsDir();
		Pages.write(new java.io.File(dir, "b.py"), "");
		// a.txt is not listed, and b.py comes before C.py because names are compared ignoring
		// case.
		Pages.write(new java.io.File(dir, "a.txt"), "");
		Pages.write(new java.io.File(dir, "C.py"), "");
		MIndexAct home = Pages.start(MIndexAct.class);
		home.onMenu(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Pages.idle();
		AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, apps.getListView().getCount());
		assertEquals("b.py", apps.getListView().getAdapter().getItem(0));
		// Picking item 1, C.py, runs it: playScript opens the log page with the script path and
		// mode "log" whether or not the start succeeds.
		shadowOf(apps).clickOnItem(1);
		Intent log = shadowOf(home).getNextStartedActivity();
		assertEquals(new java.io.File(dir, "C.py").getPath(), log.getStringExtra(_ABaseAct.EXTRA_SCRIPT));
		assertEquals("log", log.getStringExtra(_ABaseAct.EXTRA_MODE));
	}

	@Test
	public void menuCreateCodeOpensMaker() {
		MIndexAct home = Pages.start(MIndexAct.class);
		home.onMenu(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(MBarCodeAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutPageFromActionBarItem() throws Exception {
		MIndexAct home = Pages.start(MIndexAct.class);
		// Child 2 of the action bar is the about entry.
		home.getGDActionBar().getChildAt(2).performClick();
		OAboutAct about = (OAboutAct) Pages.next(home);
		// The title is app_name, a space and versionName, which here gives "QPy 1.0".
		assertEquals("QPy 1.0", ((TextView) about.findViewById(R.id.about_title)).getText().toString());
		assertEquals(about.getString(R.string.about_content), ((TextView) about.findViewById(R.id.about)).getText().toString());
	}

	@Test
	public void closingHomeEndsTheApp() throws Exception {
		// The controller is kept so the home page can be destroyed later in the test.
		ActivityController<MIndexAct> controller = Robolectric.buildActivity(MIndexAct.class).setup();
		MIndexAct home = controller.get();
		home.onLocal(null);
		MLocalAct local = (MLocalAct) Pages.next(home);
		assertFalse(local.isFinishing());
		controller.destroy();
		// Destroying home also finishes the page that home opened.
		assertTrue(local.isFinishing());
	}

	@Test
	public void sortTypeByNamePutsFoldersFirstThenNamesIgnoringCase() throws Exception {
		MIndexAct home = Pages.start(MIndexAct.class);
		java.io.File dir = Pages.scriptsDir();
		java.io.File b = Pages.write(new java.io.File(dir, "b.py"), "");
		java.io.File a = Pages.write(new java.io.File(dir, "A.py"), "");
		java.io.File z = new java.io.File(dir, "z");
		z.mkdirs();
		java.io.File[] files = { b, z, a };
		java.util.Arrays.sort(files, home.sortTypeByName);
		// Folder z comes first, then A.py before b.py because case is ignored.
		assertEquals(java.util.Arrays.asList(z, a, b), java.util.Arrays.asList(files));
	}
}
