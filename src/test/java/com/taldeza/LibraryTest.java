/*
 * Tests of helpers in com.taldeza under Robolectric: size and age formatting, absolute paths,
 * CacheLog, MyApp's page list and image thumbnails. NATIVE graphics mode gives real bitmaps, so
 * saved PNGs and thumbnails have actual sizes.
 */
package com.taldeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.taldeza.base.MyApp;
import com.taldeza.db.CacheLog;
import com.taldeza.media.MVUtil;
import com.taldeza.util.DateTimeHelper;
import com.taldeza.util.FileHelper;
import com.taldeza.util.ImageUtil;
import com.taldeza.util.NUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void sizeIsInKbWithOneDecimal() {
		// 1536 bytes / 1024 = 1.5 KB; 0 bytes gives 0.0.
		assertEquals("1.5", NUtil.getSizeAsKS(1536));
		assertEquals("0.0", NUtil.getSizeAsKS(0));
	}

	@Test
	public void converTimeTakesLargestWholeUnit() {
		String[] labels = { "s", "min", "h", "d", "mon", "y" };
		long now = System.currentTimeMillis() / 1000;
		// Each age shows in the largest whole unit: 150 s is 2.5 minutes, so 2min; 29 days is
		// still under a month; 61 days is 2mon; 400 days is 1y.
		assertEquals("30s", DateTimeHelper.converTime(now - 30, labels));
		assertEquals("2min", DateTimeHelper.converTime(now - 150, labels));
		assertEquals("3h", DateTimeHelper.converTime(now - 3 * 3600, labels));
		assertEquals("29d", DateTimeHelper.converTime(now - 29 * 86400, labels));
		assertEquals("2mon", DateTimeHelper.converTime(now - 61 * 86400, labels));
		assertEquals("1y", DateTimeHelper.converTime(now - 400 * 86400L, labels));
	}

	@Test
	public void absPathOfMissingFolderFails() throws IOException {
		File folder = context.getCacheDir();
		// An existing folder gives its absolute file; a missing one throws IOException.
		assertEquals(folder.getAbsoluteFile(), FileHelper.getABSPath(folder.getPath()));
		try {
			FileHelper.getABSPath(new File(folder, "missing").getPath());
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void cacheLogGivesWhatWasPutOrEmpty() {
		CacheLog log = new CacheLog(context);
		// An unknown key gives a one-element array holding "", not null.
		assertArrayEquals(new String[] { "" }, log.get("a.py", 30));
		log.put("a.py", 30, "0");
		log.put("a.py", 30, "1");
		// The same name with 30 overwrites; 20 is a separate slot, leaving the entry for 30 as
		// "1".
		log.put("a.py", 20, "thumb");
		assertArrayEquals(new String[] { "1" }, log.get("a.py", 30));
		assertArrayEquals(new String[] { "" }, log.get("b.py", 30));
	}

	@Test
	public void exitFinishesKeptPages() {
		Activity first = Robolectric.buildActivity(Activity.class).create().get();
		Activity second = Robolectric.buildActivity(Activity.class).create().get();
		MyApp.getInstance().addActivity(first);
		// Pages added with extra names are kept too, and exit finishes all of them.
		MyApp.getInstance().addActivity(second, "base", "scripts");
		MyApp.getInstance().exit();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	@Test
	public void thumbnailsAreMadeForImagesOnly() throws IOException {
		File script = new File(context.getCacheDir(), "a.py");
		FileWriter writer = new FileWriter(script);
		writer.write("print(1)\n");
		writer.close();
		// A non-image gets no thumbnail.
		assertNull(MVUtil.getThumbnailWithCreator(Uri.fromFile(script), 112, 84));

		File image = new File(context.getCacheDir(), "pics/a.png");
		ImageUtil.saveBitmap(image.getPath(), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		Uri uri = Uri.fromFile(image);
		// Nothing is cached before the first thumbnail is made.
		assertNull(MVUtil.getThumbnailCache(context, context.getContentResolver(), uri, 112, 84, "pkg"));
		Bitmap thumbnail = MVUtil.getThumbnailWithCreator(uri, 112, 84);
		// The 40×30 image is scaled to the requested 112×84.
		assertEquals(112, thumbnail.getWidth());
		assertEquals(84, thumbnail.getHeight());
		// Making the thumbnail also caches it, so the lookup with the same uri, size and key gives
		// it back.
		assertEquals(thumbnail, MVUtil.getThumbnailCache(context, context.getContentResolver(), uri, 112, 84, "pkg"));
	}
}
