/*
 * Previews one stored personal image and offers two server actions: deleting it, or making it the
 * store logo. The thumbnail URL is shown, the image id is sent for deletion, and the full path is
 * sent for the logo. Each action shows a progress dialog, runs an async task and reports to
 * handler. The handler toasts the outcome, and on logo success also updates the cached shop JSON.
 * Tasks are cancelled on destroy and on error replies.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.DelPersonalImageTask;
import com.teldelix.task.SetStoreLogoTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.dialog.CommonDialog;
import com.teldelix.util.DownloadImageFile;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviewPicSingleActivity extends BaseActivity {

	private DelPersonalImageTask delPersonalImageTask;
	private SetStoreLogoTask setStoreLogoTask;

	String picThumbPic;
	String pic_id;
	/**
	 * Kept as received; the logo request sends a trimmed form of it, while the cached shop data
	 * stores it unchanged.
	 */
	private String picPathString;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_preview_pic_single,
				TypefaceHelper.FONT_NORMAL));

		initTitleBar();
		// initValue must precede initView, which loads picThumbPic into the image view.
		initValue();
		initView();
	}

	private void initValue() {
		Intent intent = getIntent();
		pic_id = intent.getStringExtra("pic_id");
		picThumbPic = intent.getStringExtra("thumb_path");
		picPathString = intent.getStringExtra("path");
	}

	private void initView() {
		ImageView img = (ImageView) findViewById(R.id.iv_pic);
		DownloadImageFile downloadImageFile = new DownloadImageFile();
		downloadImageFile.reflash_tag = false;
		img.setTag(picThumbPic);
		downloadImageFile.loadimage(null, picThumbPic, img);

		Button bt_setlogo = (Button) findViewById(R.id.bt_setlogo);
		bt_setlogo.setOnClickListener(this);
	}

	private void initTitleBar() {
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.ll_top_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_back :
				finish();
				break;
			case R.id.iv_search :
			case R.id.ll_top_search : // 删除图片
				delPersonalImage();
				break;
			case R.id.bt_setlogo : // 设为logo
				runSetStoreLogoTask();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels pending tasks so their replies cannot finish or toast from a destroyed screen.
		stopAllTask();
		try {
			// 销毁视图中的图片
			destroyView(findViewById(R.id.iv_pic));
			destroyView(findViewById(R.id.bt_setlogo));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private CommonDialog lmDialog;
	public void stopAllTask() {
		if (delPersonalImageTask != null) {
			delPersonalImageTask.cancel(true);
			delPersonalImageTask = null;
		}
		if (setStoreLogoTask != null) {
			setStoreLogoTask.cancel(true);
			setStoreLogoTask = null;
		}
	}

	private void delPersonalImage() {
		// 提示
		lmDialog = new CommonDialog(this);
		lmDialog.setSecondLineContentVisi(View.GONE);// 隐藏第二行提示内容
		lmDialog.setFirstLineContent(getString(R.string.common_delete_pic));
		// 取消
		lmDialog.setNegativeBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lmDialog.dismiss();
			}
		});
		// 确定
		lmDialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("picdebug", "del personal image");
				runDelPersonalImageTask();
				lmDialog.dismiss();
			}
		});
		lmDialog.show();
	}

	private void runDelPersonalImageTask() {
		try {
			// 显示进度框
			LoadingDialog.showProgressDialog(PreviewPicSingleActivity.this, handler);

			// 执行相应的任务
			JSONArray jsonArray = new JSONArray();
			// The id is sent wrapped in a one-element JSON array string; for example pic_id p1
			// becomes ["p1"].
			jsonArray.put(pic_id);
			String[] par = new String[1];
			par[0] = jsonArray.toString();
			delPersonalImageTask = new DelPersonalImageTask(this, handler);
			delPersonalImageTask.execute(par);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the progress dialog first, whatever its code.
			LoadingDialog.dismissProgressDialog();
			try {
				super.handleMessage(msg);
				if (msg.obj != null) {
					// 校验返回内容是否为JSON
					new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
					case 286 : // 删除图片
						Toast.makeText(PreviewPicSingleActivity.this, getString(R.string.del_personalimage_success), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// delpic tells the caller that the image was removed from the server.
						intent.putExtra("delpic", true);
						setResult(RESULT_OK, intent);
						finish();
						break;
					case 287 : // 删除图片失败
						Toast.makeText(PreviewPicSingleActivity.this, getString(R.string.del_personalimage_fail), Toast.LENGTH_SHORT).show();
						break;
					case 292 :
						Toast.makeText(PreviewPicSingleActivity.this, getString(R.string.set_storelogo_success), Toast.LENGTH_SHORT).show();
						SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(PreviewPicSingleActivity.this);
						// The cached myshop JSON gets storeLogo set to the full path, and
						// ShopFragment is flagged to refresh from it.
						JSONObject json = new JSONObject(helper.getStringValue("myshop")); //本地保存的店铺信息
						helper.putStringValue("myshop", json.put("storeLogo", picPathString).toString());
						// 需要刷新我的小店
						ShopFragment.setNeedRefreshMyShop();
						finish();
						break;
					case 293 :
						Toast.makeText(PreviewPicSingleActivity.this, getString(R.string.set_storelogo_fail), Toast.LENGTH_SHORT).show();
						finish();
						break;
					case 0 : // 访问超时
						UiUtils.ToastMessage(PreviewPicSingleActivity.this, getString(R.string.common_network_timeout));
						break;
					// 155 cancels any pending task without a toast; the dialog has already been
					// closed above.
					case 155 :
						stopAllTask();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(PreviewPicSingleActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};
	
	private void runSetStoreLogoTask() {
		try {
			// 显示进度框
			LoadingDialog.showProgressDialog(PreviewPicSingleActivity.this, handler);
			String path;
			//截取domain后的路径，作为参数
			if(picPathString.startsWith("http:") || picPathString.startsWith("https:")){
				String substring = picPathString.substring(8);
				int index = substring.indexOf("/");
				path =  substring.substring(index);
			}else{
				// A path without an http or https scheme is sent unchanged.
				path = picPathString;
			}
			// 执行相应的任务
			String[] par = new String[1];
			par[0] = path;
			setStoreLogoTask = new SetStoreLogoTask(this, handler);
			setStoreLogoTask.execute(par);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
