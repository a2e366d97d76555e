package com.teldelix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/** Picked pictures: the file behind a picked uri and a small copy for upload. */
public class PictureUtil {

	/** The file path of a file or media uri; null when it has none. */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
				null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The picture of the file scaled to width x height. */
	public static Bitmap compressBitmap(String path, int width, int height) {
		Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFilePath(path);
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The picture of the file, decoded at a reduced size for the screen. */
	public static Bitmap getSmallBitmap(String path) {
		return BitmapUtils.decodeSampledBitmapFromFilePath(path);
	}
}
