/*
 * Tests the update check against a local HTTP server that serves answer.json from the cache dir,
 * with update_url pointed at it. They cover storing the answer's fields and the q-hour wait before
 * the next check, the notice for a newer or the same version, and a server that cannot be reached.
 * The check runs in the background, so results are polled with Pages.await or given a fixed sleep.
 */
package com.ixrolor.qpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.taldeza.util.NAction;
import com.taldeza.util.VeDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private final Context context = Pages.context();
	private File answer;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		Pages.phone();
		answer = new File(context.getCacheDir(), "answer.json");
		// Port 0 takes a free port, read back below to build the URL.
		server = UpdateServer.start(0, answer);
		NAction.setExtP(context, "update_url", "http://localhost:" + server.getAddress().getPort() + "/muser.php");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void checkStoresTheAnswerAndWaitsQHours() throws Exception {
		Pages.write(answer, "{\"q\": 12, \"conf_qpy_intro\": \"Fresh news\", \"app_quick_link\": \"http://news.example/\"}");
		// phone() marked the check as done this hour; 0 makes the page check on start.
		NAction.setUpdateCheckTime(context, 0);
		Pages.start(MIndexAct.class);
		Pages.await(() -> NAction.getUpdateCheckTime(context) != 0);
		// The time stored is the current date-hour, and q comes from the answer as the hours to
		// wait.
		assertEquals(VeDate.getStringDateHourAsInt(), NAction.getUpdateCheckTime(context));
		assertEquals(12, NAction.getUpdateQ(context));
		assertEquals("http://news.example/", NAction.getExtP(context, "app_quick_link"));

		// Started again within the 12 hours, so the changed answer is not fetched: the intro still
		// shows the stored text, and after a second the stored value is unchanged.
		Pages.write(answer, "{\"conf_qpy_intro\": \"Later news\"}");
		MIndexAct home = Pages.start(MIndexAct.class);
		assertEquals("Fresh news", ((TextView) home.findViewById(R.id.intro_link)).getText().toString());
		Thread.sleep(1000);
		assertEquals("Fresh news", NAction.getExtP(context, "conf_qpy_intro"));
	}

	@Test
	public void noticeOpensNewerVersionLink() throws Exception {
		// ver 2 counts as newer than the running app and ver 1 does not, as the toasts in these
		// two tests show.
		Pages.write(answer, "{\"ver\": 2, \"link\": \"http://get.example/qpy-2.apk\"}");
		MIndexAct home = Pages.start(MIndexAct.class);
		home.checkUpdate(context, false);
		Pages.await(() -> home.getString(R.string.up_soft_state_found).equals(ShadowToast.getTextOfLatestToast()));
		// Opens the stored link in a viewer.
		home.onNotify((android.view.View) null);
		assertEquals("http://get.example/qpy-2.apk", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void noticeWithoutNewerVersionSaysSo() throws Exception {
		Pages.write(answer, "{\"ver\": 1, \"link\": \"http://get.example/qpy-1.apk\"}");
		MIndexAct home = Pages.start(MIndexAct.class);
		home.checkUpdate(context, false);
		Pages.await(() -> home.getString(R.string.up_soft_state_no_found).equals(ShadowToast.getTextOfLatestToast()));
		// No link is kept when no newer version was found.
		assertEquals("", NAction.getExtP(context, "link"));
		// Cleared so the toast below must come from onNotify itself.
		ShadowToast.reset();
		home.onNotify((android.view.View) null);
		assertEquals(home.getString(R.string.up_soft_state_no_found), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void unreachableServerChangesNothing() throws Exception {
		// Binding then closing leaves a port nothing listens on, so the request fails at once.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		NAction.setExtP(context, "update_url", "http://localhost:" + closed.getLocalPort() + "/muser.php");
		NAction.setUpdateCheckTime(context, 0);
		MIndexAct home = Pages.start(MIndexAct.class);
		home.checkUpdate(context, false);
		Thread.sleep(1000);
		Pages.idle();
		// A failed check stores nothing and shows no toast.
		assertEquals(0, NAction.getUpdateCheckTime(context));
		assertEquals(0, NAction.getUpdateQ(context));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
