package com.teldelix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Decoding and compressing of picked pictures before upload. */
public class BitmapUtils {
	private static final int MAX_WIDTH = 720;
	private static final int MAX_HEIGHT = 1280;

	/** Decodes the file scaled down by a power of two to about screen size; null if it is no picture. */
	public static Bitmap decodeSampledBitmapFromFilePath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Lowers the JPEG quality until the picture takes at most maxKb kilobytes. */
	public static Bitmap compressImage(Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024 > maxKb && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
	}

	/** The same with the usual limit of 100 kilobytes. */
	public static Bitmap compressImage(Bitmap bitmap) {
		return compressImage(bitmap, 100);
	}

	/** The picture as JPEG bytes. */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
