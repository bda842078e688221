/*
 * Makes scaled bitmaps of image files and keeps each in a static map keyed by uri and size, so
 * getThumbnailCache returns only what getThumbnailWithCreator made before.
 */
package com.taldeza.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Thumbnails of image files for the file rows; other files have none. */
public class MVUtil {
	private static final Map<String, Bitmap> CACHE = new HashMap<String, Bitmap>();

	private static String key(Uri uri, int width, int height) {
		// The key joins the uri and the size, so "/x/a.png" at 96 by 96 becomes "/x/a.png@96x96".
		return uri + "@" + width + "x" + height;
	}

	/** A thumbnail that getThumbnailWithCreator already made, or null. */
	public static synchronized Bitmap getThumbnailCache(Context context, ContentResolver resolver, Uri uri,
			int width, int height, String pkg) {
		// context, resolver and pkg are not used, and a miss returns null.
		return CACHE.get(key(uri, width, height));
	}

	/** A width x height thumbnail of the image file, or null when it is no image. */
	public static Bitmap getThumbnailWithCreator(Uri uri, int width, int height) {
		// The file is decoded from the uri's path; decodeFile gives null for a non-image, and
		// nothing is cached then.
		Bitmap image = BitmapFactory.decodeFile(uri.getPath());
		if (image == null) {
			return null;
		}
		// The bitmap is scaled to exactly width by height, ignoring the aspect ratio.
		Bitmap thumbnail = Bitmap.createScaledBitmap(image, width, height, true);
		// The map is guarded by the class lock, the same lock the synchronized getter holds.
		synchronized (MVUtil.class) {
			CACHE.put(key(uri, width, height), thumbnail);
		}
		return thumbnail;
	}
}
