/*
 * Writes bitmaps to files as PNG.
 */
package com.taldeza.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/** Saves the bitmap as PNG, making its folder. */
	public static void saveBitmap(String path, Bitmap bitmap) {
		File file = new File(path);
		// The path is made absolute first so that a bare file name still has a parent folder to
		// create.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap " + path, e);
		}
	}
}
