/*
 * Wraps a DropboxApi with a token kept in private preferences: the constructor restores a saved
 * token, startLogin begins sign-in, and loginOk stores the token once sign-in has succeeded.
 * Because of this, later instances start with the token already set.
 */
package com.taldeza.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ixrolor.qpy.R;

import dropbox.DropboxApi;

/** The Dropbox account: sign-in, and the token kept once signed in. */
public class DropBox {
	private static final String TOKEN = "dropbox_token";
	private final DropboxApi api;
	private final SharedPreferences prefs;

	public DropBox(Context context) {
		api = new DropboxApi(context);
		prefs = context.getSharedPreferences("dropbox", Context.MODE_PRIVATE);
		String token = prefs.getString(TOKEN, null);
		// With no saved token, nothing is set on the api.
		if (token != null) {
			api.setToken(token);
		}
	}

	public boolean isLogin() {
		return api.isLinked();
	}

	public void startLogin(Context context) {
		api.startAuthentication(context);
	}

	/** Called when the page resumes: ends a started sign-in and keeps its token. */
	public void loginOk(Context context) {
		// Nothing happens when no sign-in has succeeded, so this can run on every resume.
		if (api.authenticationSuccessful()) {
			// commit writes synchronously on the calling thread.
			prefs.edit().putString(TOKEN, api.finishAuthentication()).commit();
			Toast.makeText(context, R.string.dropbox_connect_ok, Toast.LENGTH_SHORT).show();
		}
	}

	public DropboxApi getApi() {
		return api;
	}
}
