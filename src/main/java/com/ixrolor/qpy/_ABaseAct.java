/*
 * Gives every page its shared behaviour: dialogs built from the static WBase params, a tab row
 * whose buttons open the other pages, and a QR scan whose text is saved as a script and shown. It
 * also copies the bundled interpreter into the app's files folder once, runs scripts with that
 * interpreter, and checks for updates, storing the server's answer through NAction. Script paths
 * reach OLogAct under EXTRA_SCRIPT and EXTRA_MODE, with "detail" for a saved scan and "log" for a
 * run. The mode field decides whether the scan action opens the maker or the scanner.
 */
package com.ixrolor.qpy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taldeza.util.NAction;
import com.taldeza.util.VeDate;

import greendroid.app.GDActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Comparator;
import java.util.Iterator;

/** The base of every page: dialogs, install, running and scanning scripts, the update check, tabs. */
public abstract class _ABaseAct extends GDActivity {
	private static final String TAG = "ABaseAct";
	/**
	 * onActivityResult matches this request code to tell a scan result from other results.
	 */
	private static final int SCAN_REQUEST = 1;
	/**
	 * These are the extra keys under which the script path and the view mode are passed to
	 * OLogAct.
	 */
	static final String EXTRA_SCRIPT = "com.ixrolor.yd2.extra.CONTENT_URL1";
	static final String EXTRA_MODE = "com.ixrolor.yd2.extra.CONTENT_URL2";

	/** Added to the dialog ids so that each showDialog builds a new dialog. */
	protected int dialogIndex = 0;
	/** What onExecWithQR does: 0 scans a script, 1 opens the QR-code maker. */
	private int mode = 0;

	abstract Context getContext();

	/** Finishes the page that registered it. */
	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Whatever the intent, only the page that owns this receiver is finished.
			finish();
		}
	};

	/** Folders first, then by name ignoring case. */
	protected Comparator<File> sortTypeByName = new Comparator<File>() {
		public int compare(File a, File b) {
			// A folder sorts before a file whatever the names, so folder "z" comes before file
			// "A.py"; only two folders or two files reach the name compare.
			if (a.isDirectory() != b.isDirectory()) {
				return a.isDirectory() ? -1 : 1;
			}
			return a.getName().compareToIgnoreCase(b.getName());
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored and every dialog is built from what WBase holds now; because Android
		// keeps one dialog per id, a caller needs a fresh id (see dialogIndex) to get new params
		// shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// An icon of 0 means no icon.
		if (WBase.icon != 0) {
			builder.setIcon(WBase.icon);
		}
		// A non-null items array selects a list dialog, with text as its title; otherwise text is
		// the message.
		if (WBase.items != null) {
			builder.setTitle(WBase.text).setItems(WBase.items, WBase.okListener);
		} else {
			builder.setMessage(WBase.text).setPositiveButton(R.string.alert_dialog_ok, WBase.okListener);
			// A Cancel button appears only when a cancel listener was given; the two-argument
			// setter passes null.
			if (WBase.cancelListener != null) {
				builder.setNegativeButton(R.string.alert_dialog_cancel, WBase.cancelListener);
			}
		}
		return builder.create();
	}

	/** Ads stand-in: no ad service is rebuilt, the page is only logged. */
	public void initAD(String tag) {
		Log.d(TAG, "initAD " + tag);
	}

	public void onLocal() {
		startActivity(new Intent(this, MLocalAct.class));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void onExecWithQR(View v) {
		// Mode 1 opens the QR-code maker; any other value asks an external scanner for a result.
		if (mode == 1) {
			startActivity(new Intent(this, MBarCodeAct.class));
		} else {
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), SCAN_REQUEST);
		}
	}

	/** A scanned text is saved as <scripts>/qrcode.py and shown in the source view. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests, a cancelled scan and a missing intent all return here, so no file is
		// written then.
		if (requestCode != SCAN_REQUEST || resultCode != RESULT_OK || data == null) {
			return;
		}
		// The file name is fixed, so each new scan overwrites the previous one.
		String script = Environment.getExternalStorageDirectory() + "/" + CONF.BASE_PATH + "/" + CONF.DFROM_QPY
				+ "/qrcode.py";
		try {
			FileWriter writer = new FileWriter(script);
			writer.write(data.getStringExtra("SCAN_RESULT"));
			writer.close();
		} catch (IOException e) {
			Log.e(TAG, "save " + script, e);
			// After a write error the source page is not opened.
			return;
		}
		Intent intent = new Intent(this, OLogAct.class);
		intent.putExtra(EXTRA_SCRIPT, script);
		intent.putExtra(EXTRA_MODE, "detail");
		startActivity(intent);
	}

	private File getPython() {
		// The path is fixed under the app's private files folder; isInstallNeeded,
		// InstallAsyncTask and playScript all rely on it.
		return new File(getFilesDir(), "bin/python");
	}

	/** Copies all of in to out and closes in. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// The loop stops at end of stream, where read returns -1. out is left open so the caller
		// can close it or read what it holds.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
	}

	public boolean isInstallNeeded() {
		// The interpreter counts as installed only when the file exists and is executable, so a
		// copy whose setExecutable failed is copied again.
		return !getPython().canExecute();
	}

	/** Copies the interpreter (raw python_27) to <files dir>/bin/python. */
	public class InstallAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown on the main thread before the copy starts;
			// onPostExecute dismisses it.
			progress = ProgressDialog.show(_ABaseAct.this, null, getString(R.string.initialization));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			File python = getPython();
			// The bin folder is made first because FileOutputStream does not create folders.
			python.getParentFile().mkdirs();
			try {
				OutputStream out = new FileOutputStream(python);
				// copy closes the raw resource stream, and out is closed here.
				copy(getResources().openRawResource(R.raw.python_27), out);
				out.close();
				// Passing false as ownerOnly grants execute to everyone, not only the owner; the
				// result of setExecutable becomes the task's success flag.
				return python.setExecutable(true, false);
			} catch (IOException e) {
				Log.e(TAG, "install", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			progress.dismiss();
			Toast.makeText(getApplicationContext(), ok ? R.string.py_install_ok : R.string.py_install_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	/** Runs the script with the interpreter in its folder, its output to its log, and shows the log. */
	public void playScript(String script) {
		// Only .py files run, and the test is case-sensitive, so "A.PY" is refused.
		if (!script.endsWith(".py")) {
			Toast.makeText(getApplicationContext(), R.string.not_py_file, Toast.LENGTH_SHORT).show();
			return;
		}
		File file = new File(script);
		// The log sits directly in <external storage>/BASE_PATH and is named after the script, so
		// "a.py" gives "a.py.log".
		File log = new File(Environment.getExternalStorageDirectory() + "/" + CONF.BASE_PATH + "/" + file.getName() + ".log");
		try {
			// The script runs with its own folder as working directory, and stdout and stderr are
			// merged into the log, which is truncated on each run. The process is not waited for,
			// so run_ok only means that it started.
			new ProcessBuilder(getPython().getPath(), script).directory(file.getParentFile())
					.redirectErrorStream(true).redirectOutput(log).start();
			Toast.makeText(getApplicationContext(), R.string.run_ok, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Log.e(TAG, "run " + script, e);
			Toast.makeText(getApplicationContext(), R.string.run_err, Toast.LENGTH_SHORT).show();
		}
		// The log page opens whether or not the start succeeded.
		Intent intent = new Intent(this, OLogAct.class);
		intent.putExtra(EXTRA_SCRIPT, script);
		intent.putExtra(EXTRA_MODE, "log");
		startActivity(intent);
	}

	/**
	 * Asks the update server (ext update_url, else CONF.UPDATE_URL) off the main thread and keeps
	 * its answer: every string member as the ext setting of its name, ver, q and the check time.
	 */
	public void checkUpdate(final Context ctx, final boolean silent) {
		// Network I/O runs on a plain thread because Android refuses it on the main thread; the
		// Toast is posted back to the main looper.
		new Thread() {
			public void run() {
				String url = NAction.getExtP(ctx, "update_url");
				// An empty ext update_url, including one never set, falls back to CONF.UPDATE_URL.
				if (url.equals("")) {
					url = CONF.UPDATE_URL;
				}
				int version = NAction.getVersionCode(ctx);
				try {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					// The query sends the app code and the installed version code; copy closes the
					// connection stream once the body is read.
					copy(new URL(url + "?code=" + NAction.getCode(ctx) + "&ver=" + version).openStream(), body);
					JSONObject answer = new JSONObject(body.toString("UTF-8"));
					// Every string member is stored under its own name, so the answer can change
					// any ext setting, including update_url and link, which this class reads
					// later.
					for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
						String key = keys.next();
						// Numbers, booleans and nested values are skipped in this loop.
						if (answer.get(key) instanceof String) {
							NAction.setExtP(ctx, key, answer.getString(key));
						}
					}
					// ver is stored again through getString, which turns a numeric ver into text
					// so that onNotify can parse it.
					if (answer.has("ver")) {
						NAction.setExtP(ctx, "ver", answer.getString("ver"));
					}
					if (answer.has("q")) {
						NAction.setUpdateQ(ctx, answer.getInt("q"));
					}
					// The check time is saved as yyyyMMddHH only after the answer has been parsed
					// and stored.
					NAction.setUpdateCheckTime(ctx, VeDate.getStringDateHourAsInt());
					// optInt gives 0 for a missing or non-numeric ver, so no update is reported
					// then; a ver of 12 against an installed 11 reports found.
					final boolean found = answer.optInt("ver") > version;
					// A silent check stores the answer but shows nothing.
					if (!silent) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast.makeText(ctx, found ? R.string.up_soft_state_found : R.string.up_soft_state_no_found,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					// A network or JSON failure is only logged: nothing more is stored and no
					// Toast appears, even when the check is not silent.
					Log.e(TAG, "checkUpdate " + url, e);
				}
			}
		}.start();
	}

	/** Opens the newer version's link that the last update check found, if any. */
	public void onNotify(String tag) {
		Log.d(TAG, "onNotify " + tag);
		String ver = NAction.getExtP(getApplicationContext(), "ver");
		// The ver compared here is the one checkUpdate kept; when it is empty because no check
		// stored one, the no-update message is shown.
		if (!ver.equals("") && Integer.parseInt(ver) > NAction.getVersionCode(this)) {
			// link is the ext setting that the server sent along with ver.
			startActivity(NAction.openRemoteLink(getApplicationContext(), NAction.getExtP(getApplicationContext(), "link")));
		} else {
			Toast.makeText(getApplicationContext(), R.string.up_soft_state_no_found, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the page's tab row with a button for each of select_nav_opt (0 home, 1 scripts, 2
	 * QR-code maker, 3 scan, 4 about, 5 plugin); index is the current page's.
	 */
	public void initWidgetTabItem(final int index) {
		// The page layout must contain item_container; the buttons are appended to whatever it
		// already holds.
		LinearLayout tabs = (LinearLayout) findViewById(R.id.item_container);
		String[] labels = getResources().getStringArray(R.array.select_nav_opt);
		// Tab i opens page i in openTab, so the order of select_nav_opt must match the pages array
		// there.
		for (int i = 0; i < labels.length; i++) {
			final int tab = i;
			Button button = new Button(this);
			button.setText(labels[i]);
			button.setBackgroundResource(R.drawable.nav_btn_selector);
			button.setSelected(i == index);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A tap on the current page's own tab does nothing.
					if (tab != index) {
						openTab(tab);
					}
				}
			});
			// A width of 0 with weight 1 gives each tab an equal share of the row.
			tabs.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private void openTab(int tab) {
		// Slot 3 is null because the scan tab starts no page of its own.
		Class<?>[] pages = { MIndexAct.class, MLocalAct.class, MBarCodeAct.class, null, OAboutAct.class,
				PyScriptExtendAct.class };
		if (tab == 3) {
			// Setting mode 0 here makes the scan tab start the scanner even on a page that set
			// mode 1.
			setMode(0);
			onExecWithQR(null);
		} else {
			startActivity(new Intent(this, pages[tab]));
		}
	}
}
