/*
 * Resolves a path to its absolute folder and throws an IOException when no such folder exists.
 */
package com.taldeza.util;

import java.io.File;
import java.io.IOException;

public class FileHelper {

	/** The folder at path; an IOException when there is no such folder. */
	public static File getABSPath(String path) throws IOException {
		File folder = new File(path).getAbsoluteFile();
		if (!folder.isDirectory()) {
			throw new IOException("no folder: " + path);
		}
		return folder;
	}
}
