/*
 * Runs one upload as an AsyncTask. onPreExecute marks the file and shows progress, and the
 * background step calls putFile. onPostExecute records the outcome, closes the dialog and sends
 * stat as the handler's message code. CacheLog rows are keyed by file name alone.
 */
package com.taldeza.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.ixrolor.qpy.R;
import com.taldeza.db.CacheLog;

import dropbox.DropboxApi;

import java.io.File;
import java.text.MessageFormat;

/**
 * Uploads a file to the Dropbox path it is given. Its state is kept in CacheLog type 30: "0" while
 * uploading, "1" when done, the error text when it failed; the handler is told when it ends.
 */
public class UploadTube extends AsyncTask<Void, Void, String> {
	private static final int TYPE_UPLOAD = 30;
	private final Context context;
	private final DropboxApi api;
	private final String path;
	private final File file;
	private final Handler handler;
	private final CacheLog cacheLog;
	private ProgressDialog dialog;
	/** 0 while uploading, 1 when done, 2 when it failed. */
	private int stat = 0;

	public UploadTube(Context context, DropboxApi api, String path, File file, Handler handler) {
		this.context = context;
		this.api = api;
		this.path = path;
		this.file = file;
		this.handler = handler;
		// The helper is built on the application context rather than on the given context.
		this.cacheLog = new CacheLog(context.getApplicationContext());
	}

	@Override
	protected void onPreExecute() {
		// Marking the file before the background step lets any reader of CacheLog see "0" while
		// the upload runs.
		cacheLog.put(file.getName(), TYPE_UPLOAD, "0");
		showDialog();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			api.putFile(path, file);
			return null;
		} catch (Exception e) {
			// valueOf turns a null message into "null", so a failure never returns null, which
			// stands for success.
			return String.valueOf(e.getMessage());
		}
	}

	@Override
	protected void onPostExecute(String error) {
		// The handler receives 1 for success or 2 for failure as its message code.
		stat = error == null ? 1 : 2;
		cacheLog.put(file.getName(), TYPE_UPLOAD, error == null ? "1" : error);
		if (dialog != null) {
			dialog.dismiss();
		}
		handler.sendEmptyMessage(stat);
	}

	public String getTitle() {
		return file.getName();
	}

	public int getStat() {
		return stat;
	}

	/** Shows the upload's progress. */
	public void showDialog() {
		// The dialog is built once and reused, so showDialog can show it again after it was
		// hidden; the file name is argument 0 of the dropbox_uploading pattern.
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(MessageFormat.format(context.getString(R.string.dropbox_uploading), file.getName()));
		}
		dialog.show();
	}
}
