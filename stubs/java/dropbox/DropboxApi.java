/*
 * Stand-in for the Dropbox service (sign-in and storage), which can't be had here. Sign-in
 * completes when the user comes back to the page that started it; an upload copies the file
 * under <files dir>/dropbox/, the local folder that stands for the account.
 */
package dropbox;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DropboxApi {

	private final File mRoot;
	private boolean mAuthStarted;
	private String mToken;

	public DropboxApi(Context context) {
		mRoot = new File(context.getFilesDir(), "dropbox");
	}

	public void startAuthentication(Context context) {
		// Only sets a flag and opens no sign-in page, unlike the Dropbox SDK, which starts its
		// sign-in activity; the next check reports success.
		mAuthStarted = true;
	}

	public boolean authenticationSuccessful() {
		return mAuthStarted;
	}

	/** Ends the started sign-in and gives the account's token. */
	public String finishAuthentication() {
		mAuthStarted = false;
		mToken = "token-" + System.currentTimeMillis();
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public boolean isLinked() {
		return mToken != null;
	}

	/** Stores the file at the account's path. */
	public void putFile(String path, File file) throws IOException {
		if (!isLinked()) {
			throw new IOException("not signed in");
		}
		File target = new File(mRoot, path);
		target.getParentFile().mkdirs();
		Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
