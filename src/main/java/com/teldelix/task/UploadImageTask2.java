package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 上传图片
 * 
 */
public class UploadImageTask2 extends PublicAsyncTask {
	private String filePath;// 文件路径
	/**
	 * Only the four-argument constructor sets this. With the three-argument constructor it stays
	 * null and the bytes are read from filePath in doInBackground.
	 */
	private byte[] filebyte;

	public UploadImageTask2(Context context, Handler handler,
			String filePath) {
		mContext = context;
		mHandler = handler;
		this.filePath = filePath;
	}
	public UploadImageTask2(Context context, Handler handler, String filePath, byte[] filebyte) {
		mContext = context;
		mHandler = handler;
		this.filePath = filePath;
		this.filebyte = filebyte;
	  }

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			Log.i("zzzz", "doInBackground");
			HashMap<String, Object> hm = new HashMap<String, Object>();
			Log.i("zzzz", "filePath:" + filePath);
			File file = new File(filePath);
			// The name is taken from filePath; the uploaded bytes come from filebyte, or from the
			// file when filebyte is null. A null filePath throws here and leaves result null.
			String fileName = file.getName();
			byte[] data = filebyte;
			if (data == null) {
				RandomAccessFile raf = new RandomAccessFile(file, "r");
				try {
					data = new byte[(int) raf.length()];
					raf.readFully(data);
				} finally {
					raf.close();
				}
			}
			// params[0] supplies isThumbnail, so execute needs at least one argument.
			hm.put("isThumbnail", params[0]);
			result = HttpUtil.getHttpUpload("/common/VPFileUpload.ashx", hm,
					fileName, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i("zzzz", "result:" + result);
		// Both null and empty bodies map to 0.
		if (result == null || result.length() < 1) {// 网络异常
			sendMessage(0, null, 0, 0);
		}
		else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// "1" gives 17 and anything else 221. Unlike UploadImageTask, which sends 221, a
				// parse failure sends 0.
				if (jsonObject.getString("status").equals("1")) {
					// 保存成功
					sendMessage(17, result, 0, 0);
				} else {
					sendMessage(221, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
