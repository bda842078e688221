/*
 * Prints, rather than asserts, what the launcher page shows: the application class and title,
 * every visible text in its view tree and the message of any open dialog.
 */
package com.ixrolor.qpy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a phone with its SD card in starts it (application, then the launcher page)
 * and prints what the home page shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// Unlike Pages.phone, the update check time is left as it is.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MIndexAct home = Robolectric.buildActivity(MIndexAct.class).setup().get();
		Pages.idle();
		System.out.println("== " + home.getApplication().getClass().getSimpleName() + " / " + home.getTitle());
		print(home.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when the page opened no dialog.
		if (dialog != null) {
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
		}
	}

	private static void print(View view) {
		// Visibility is checked only on each TextView, not on its parents, so text inside a hidden
		// group is still printed; children are walked depth first in order.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
