/*
 * Decodes an image file, compresses it in memory and uploads the bytes to VPFileUpload.ashx. The
 * "status" field of the reply selects the what code.
 */
package com.teldelix.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.BitmapUtils;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片
 * 
 */
public class UploadImageTask extends PublicAsyncTask {
	/**
	 * Path of the image to decode. It is read only in doInBackground.
	 */
	String path;
	/**
	 * Name under which the compressed bytes are uploaded. It need not match the file at path.
	 */
	String fileName;
	/**
	 * Sent as imgtype in decimal text; for example, 3 goes out as "3".
	 */
	int type;// 图片类型

	public UploadImageTask(Context context, Handler handler, String path,
			String fileName, int type) {
		mContext = context;
		mHandler = handler;
		this.path = path;
		this.fileName = fileName;
		this.type = type;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// If decoding returns null, the upload is skipped and result stays null, which
			// onPostExecute reports as 221.
			Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFilePath(path);
			if (bitmap != null) {
				System.out.println("==========UploadImageTask");
				// The bitmap goes through compressImage with 50 and then becomes bytes. These
				// bytes, not the file on disk, are what is sent.
				byte[] bs = BitmapUtils.Bitmap2Bytes(BitmapUtils.compressImage(
						bitmap, 50));
				HashMap<String, Object> hm = new HashMap<String, Object>();
				// isThumbnail is always "1" in this task.
				hm.put("isThumbnail", "1");
				hm.put("imgtype", type + "");
				result = HttpUtil.getHttpUpload("/common/VPFileUpload.ashx",
						hm, fileName, bs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		System.out.println("==========" + result);
		// An empty or null result is reported to the handler with the failure code 221.
		if (TextUtils.isEmpty(result)) {
			this.cancel(true);
			sendMessage(221, result, 0, 0);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// This endpoint reports through "status", not ResultCode: "1" gives 17, anything
				// else 221. A JSONException is also reported with 221.
				if (jsonObject.getString("status").equals("1")) {
					sendMessage(17, result, 0, 0);
				} else {
					sendMessage(221, result, 0, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				sendMessage(221, result, 0, 0);
			}
		}
	}
}
