/*
 * Robolectric tests of the QR-code maker page, its intent API, the plugin page and the tab row.
 * The maker tests type or pass text and then check the shown or saved bitmap, and the intent tests
 * build the page with extras and read its result. Native graphics mode renders real bitmaps, so
 * the saved PNG can be decoded and read back as a QR code.
 */
package com.ixrolor.qpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taldeza.util.NAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarCodeAndPluginTest {

	@Before
	public void setUp() {
		Pages.phone();
	}

	@Test
	public void typedTextShowsCode() {
		MBarCodeAct maker = Pages.start(MBarCodeAct.class);
		ImageView image = (ImageView) maker.findViewById(R.id.barcode_img);
		// The image is hidden until a code has been made.
		assertEquals(View.GONE, image.getVisibility());
		((EditText) maker.findViewById(R.id.barcode_content)).setText("print('hi')");
		// onNext is called directly with a null view, as a button tap would call it.
		maker.onNext(null);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The code shown on screen is 300 pixels wide.
		assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void emptyTextAsksForContent() {
		MBarCodeAct maker = Pages.start(MBarCodeAct.class);
		// With nothing typed, a prompt Toast appears and the image stays hidden.
		maker.onNext(null);
		assertEquals(maker.getString(R.string.input_barcode_content), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, maker.findViewById(R.id.barcode_img).getVisibility());
	}

	@Test
	public void intentApiSavesReadablePngAndReturnsItsPath() throws Exception {
		String saveFile = new File(Pages.appDir(), "codes/hi.png").getPath();
		// act names the action, data is the text, saveFile is the output path and wh is the side
		// in pixels, passed as a string.
		Intent request = new Intent(Pages.context(), MBarCodeAct.class).putExtra("act", "onQRWrite")
				.putExtra("data", "http://qr.example/a").putExtra("saveFile", saveFile).putExtra("wh", "120");
		MBarCodeAct maker = Robolectric.buildActivity(MBarCodeAct.class, request).setup().get();
		// A handled request ends the page with RESULT_OK and puts the saved path under "result".
		assertTrue(maker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(maker).getResultCode());
		assertEquals(saveFile, shadowOf(maker).getResultIntent().getStringExtra("result"));

		Bitmap png = BitmapFactory.decodeFile(saveFile);
		// The image side follows wh, which is 120 here.
		assertEquals(120, png.getWidth());
		int[] pixels = new int[120 * 120];
		png.getPixels(pixels, 0, 120, 0, 0, 120, 120);
		for (int i = 0; i < pixels.length; i++) {
			// Transparent pixels become opaque white, turning 0x00000000 into 0xFFFFFFFF, because
			// the luminance source reads only the colour bits and would otherwise take them as
			// black.
			pixels[i] = pixels[i] >>> 24 == 0 ? 0xFFFFFFFF : pixels[i];
		}
		BinaryBitmap code = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(120, 120, pixels)));
		// Decoding the PNG back shows that the saved image holds exactly the data that was passed.
		assertEquals("http://qr.example/a", new QRCodeReader().decode(code).getText());
	}

	@Test
	public void contentTooLongForACodeIsNeitherSavedNorReturned() {
		String saveFile = new File(Pages.appDir(), "codes/long.png").getPath();
		Intent request = new Intent(Pages.context(), MBarCodeAct.class).putExtra("act", "onQRWrite")
				.putExtra("data", "a".repeat(3000)).putExtra("saveFile", saveFile);
		MBarCodeAct maker = Robolectric.buildActivity(MBarCodeAct.class, request).setup().get();
		// When encoding fails, the page stays open, writes no file and shows
		// msg_encode_contents_failed.
		assertFalse(maker.isFinishing());
		assertFalse(new File(saveFile).exists());
		assertEquals(maker.getString(R.string.msg_encode_contents_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pluginPageDescribesSiteAndFollowsInstall() {
		PyScriptExtendAct plugin = Pages.start(PyScriptExtendAct.class);
		// Without a script_site ext setting the description names the default site, and the button
		// offers to enable the plugin.
		assertEquals("More Python scripts can be fetched from http://scripts.example/qpy/\n",
				((TextView) plugin.findViewById(R.id.description)).getText().toString());
		Button own = (Button) plugin.findViewById(R.id.scriptextend_own);
		assertEquals(View.VISIBLE, plugin.findViewById(R.id.return_bar_box).getVisibility());
		assertEquals(plugin.getString(R.string.script_plugin_enable), own.getText().toString());

		// After Pages.install(plugin) and a script_site setting, a newly started page shows that
		// site and the use label.
		Pages.install(plugin);
		NAction.setExtP(Pages.context(), "script_site", "http://mine.example/");
		plugin = Pages.start(PyScriptExtendAct.class);
		assertEquals("More Python scripts can be fetched from http://mine.example/\n",
				((TextView) plugin.findViewById(R.id.description)).getText().toString());
		assertEquals(plugin.getString(R.string.script_plugin_use),
				((Button) plugin.findViewById(R.id.scriptextend_own)).getText().toString());
	}

	@Test
	public void tabsShowCurrentPageAndOpenOthers() {
		MBarCodeAct maker = Pages.start(MBarCodeAct.class);
		LinearLayout tabs = (LinearLayout) maker.findViewById(R.id.item_container);
		// There are six tabs, one per select_nav_opt entry, and the maker is tab 2.
		assertEquals(6, tabs.getChildCount());
		assertEquals("Plugin", ((Button) tabs.getChildAt(5)).getText().toString());
		assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(5).isSelected());
		tabs.getChildAt(2).performClick();
		// A tap on the current tab starts nothing.
		assertNull(shadowOf(maker).getNextStartedActivity());
		tabs.getChildAt(5).performClick();
		assertEquals(PyScriptExtendAct.class.getName(), shadowOf(maker).getNextStartedActivity().getComponent().getClassName());
		tabs.getChildAt(3).performClick();
		// The scan tab starts the external scanner, even from the maker page, whose mode is forced
		// to 0.
		assertEquals("com.google.zxing.client.android.SCAN", shadowOf(maker).getNextStartedActivity().getAction());
	}
}
