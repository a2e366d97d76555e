/*
 * Uploads each path in a list as a compressed thumbnail, with one PublicAsyncTask per image. Each
 * task decodes the file at reduced size, compresses it, posts the bytes and gets back a result
 * string. On the UI thread, onPostExecute counts finished tasks, reports each index to the
 * listener as success or failure, and adds failed paths to failJson. When the count reaches the
 * list size, the failed-path array goes to sendMessage with code 303. beginUploadImages resets the
 * shared counter and array, and clean() nulls the array so that later results are ignored.
 */
package com.teldelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.teldelix.task.PublicAsyncTask;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class UploadImagesUtils {
	List<String> imageList;
	Handler handler;
	private Context context;
	private UploadImagesTask uploadImageTask;
	private UploadImageListener uploadImageListener;

	public UploadImagesUtils(Context context,Handler handler,List<String> imageList,UploadImageListener uploadImageListener){
		this.imageList=imageList;
		this.handler=handler;
		this.context = context;
		this.uploadImageListener=uploadImageListener;
	}

	public void beginUploadImages(){
		int size=imageList.size();
		// A fresh array and counter per batch let the size-equals-count test in
		// checkIfTaskFinished fire once per batch.
		failJson = new JSONArray();
		executeCount = 0;
		for (int i=0;i<size;i++){
			String path=imageList.get(i);

			uploadImageTask = new UploadImagesTask(context,handler,i,path,size);
			uploadImageTask.execute();
		}
	}
	private int executeCount = 0;
	JSONArray failJson;
	public class UploadImagesTask extends PublicAsyncTask {
		int i;
		String path;
		String fileName;
		int size;
		public UploadImagesTask(Context c,Handler h,int i,String path,int size){
			mContext=c;
			mHandler=h;
			this.i=i;
			this.path=path;
			this.size=size;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Text after the last '/'. A path with no '/' gives index -1 + 1 = 0, so the whole
			// path is used.
			fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// After clean(), finishing tasks neither count, notify nor send the final message.
			if (failJson == null) return;
			executeCount++;
			Log.i("uploadImages","result==========："+result);
			try {
				// A null or empty result counts as a failure. doInBackground returns null when the
				// file is missing, the decode fails or an exception is thrown.
				if (TextUtils.isEmpty(result)){
					failJson.put(path);
					uploadImageListener.onUploadFail(i,result);
				}else{
					uploadImageListener.onUploadSuccess(i,result);
				}
			} catch (Exception e) {
				failJson.put(path);
				Log.i("uploadImages","=========================上传文件失败");
				Log.e("fish", e.toString());
				uploadImageListener.onUploadFail(i,result);
			}finally{
				checkIfTaskFinished();
			}
		}

		private void checkIfTaskFinished(){
			// For example, with three paths where the second returns empty, the third completion
			// makes the count 3 and sends ["<second path>"].
			if (executeCount==size){
				int failCount = failJson.length();
				if (failCount>0){
					Log.e("uploadImages","=====================有"+failCount+"张图片未上传完成。");
				}
				sendMessage(303, failJson.toString(), 0, 0);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			InputStream is = null;
			try {
				is = new FileInputStream(path);

				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
					// Decodes at a quarter of the width and height, so a 4000x3000 photo becomes
					// 1000x750 (1/16 of the pixels).
					opt.inSampleSize = 4;
					Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
					Log.e("onSubmit", "===========：："+bitmap);
					if (bitmap != null) {
						byte[] bytes = BitmapUtils.Bitmap2Bytes(BitmapUtils.compressImage(bitmap));
						HashMap<String, Object> map = new HashMap<String, Object>();
						Log.i("uploadImages","thumPath==========："+path);
						Log.i("uploadImages","bytes==========："+bytes);
						Log.i("uploadImages","bitmap==========："+bitmap);
						map.put("isThumbnail", "1");
						map.put("imgtype", "10");
						// The bytes are already extracted at this point, so the upload below uses
						// only the byte array, not the recycled bitmap.
						if (!bitmap.isRecycled()){
							bitmap.recycle();
							System.gc();
						}
						result = HttpUtil.getHttpUpload("/common/VPFileUpload.ashx", map, fileName, bytes);
					}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}
	}

	public void clean(){
		failJson = null;
	}

	public interface UploadImageListener{
		public void onUploadSuccess(int position,String result);
		public void onUploadFail(int position,String result);
	}
}
