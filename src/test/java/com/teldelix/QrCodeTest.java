/*
 * Checks that the QR code screen draws a code that decodes to store 1's shop page: it stores the
 * store id as login would, starts the screen, copies the image's pixels and decodes them with
 * ZXing.
 */
package com.teldelix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.teldelix.activity.ActQRCode;
import com.teldelix.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The shop's QR code; its pixels need native graphics, so it runs in a sandbox of its own, without the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

	@Test
	public void qrCodeReadsAsMyShopPage() throws Exception {
		// what login keeps of the seeded shop
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putStringValue("storeid", "1");
		ActQRCode screen = RestTest.start(ActQRCode.class, new Intent());
		Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
		// getPixels fills the array row by row with one ARGB int per pixel, the layout
		// RGBLuminanceSource expects for the same width and height.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// HybridBinarizer turns luminance into black and white; decode throws NotFoundException
		// when no code is found, which fails the test.
		String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals("http://shop.example/ymkclub/ztewd/1.html", read);
	}
}
