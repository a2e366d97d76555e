/*
 * Collects a shopper's real-name details and an ID photo, then posts them to the store server. The
 * photo goes from a chooser dialog to the gallery or camera, then through a 1:1 crop. The cropped
 * bitmap is saved as a JPEG, shrunk and uploaded by UploadImageTask2. The upload reply arrives
 * through the shared handler, which keeps the returned path in mStoreLogo. Tapping save reads the
 * form and the cached store id and username, then posts asynchronously; ResultCode "1000" opens
 * MainActivity and closes this screen. The same handler also handles store-edit results and
 * timeout messages, and stopAllTask cancels whichever background tasks are still held.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.EditStoreTask;
import com.teldelix.task.GetStoreThemeTask;
import com.teldelix.task.UploadImageTask2;
import com.teldelix.util.Contents;
import com.teldelix.util.FontManager;
import com.teldelix.util.HttpUtilsAsync;
import com.teldelix.util.PictureUtil;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.VpAux;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FillShopperInfoActivity extends BaseActivity implements View.OnClickListener {
	private EditText etName, etWeixin, etphone,etemail,etIDnum;
	private ImageView ivPreview;
	private TextView tvSave,tvuploadpic;

	
	/**
	 * ASCII single and double quotes plus the curly quote forms; isContainSpecialChar tests each
	 * one against the store name, WeChat and other-contacts text.
	 */
	private final String[] arraySpecialChar = { "\'", "\"", "‘", "’", "“", "”" };
	private String mStoreName;
	/**
	 * Index order matters: 0 is the album and 1 is the camera, which is how the `which` value in
	 * cbImage is read.
	 */
	private String[] mChoices = null;

	
	/**
	 * Server path of the uploaded image, set only by handler message 17; it stays null until an
	 * upload reply arrives, and save sends whatever it holds as idCorrectsidePicture.
	 */
	private String mStoreLogo;
	private String weixih = "";
	private String mName,mphone,memail,mweixin,midnum;
	private int SHOW_PHONE_NUM = 1;
	private int HIDE_PHONE_NUM = 2;
	private int mThemeId;
	private EditStoreTask editStoreTask = null;
	private GetStoreThemeTask getStoreThemeTask = null;

	// 用于记录是否包含特殊符号
	private String specialChar = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_shop);
		setToolBar2("信息录入");
        // Set before any click can happen, because the save callback uses mContext to read
        // preferences, start MainActivity and finish this Activity.
        mContext=this;
		initView();
		initValue();
	}

	

	private void initView() {

		ivPreview = (ImageView) findViewById(R.id.iv_upload_picture);

		etName = (EditText) findViewById(R.id.et_register_name);
		etWeixin = (EditText) findViewById(R.id.et_register_weixin);
		etphone = (EditText) findViewById(R.id.et_register_phone);
		etemail = (EditText) findViewById(R.id.et_register_email);
		etIDnum = (EditText) findViewById(R.id.et_register_idnumber);
		tvSave = (TextView) findViewById(R.id.tv_shop_save);
		tvuploadpic=(TextView)findViewById(R.id.tv_upload_picture);
       tvuploadpic.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		// 设置编辑框的字体
		FontManager.setFont(etName, this, "fonts/xiyuan.ttf");
		FontManager.setFont(etWeixin, this, "fonts/xiyuan.ttf");
		FontManager.setFont(etphone, this, "fonts/xiyuan.ttf");
		FontManager.setFont(etemail, this, "fonts/xiyuan.ttf");
		FontManager.setFont(etIDnum, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tvuploadpic, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tvSave, this, "fonts/zhunyuan.ttf");
	}

	private void initValue() {

		// Built from string resources at runtime, so the dialog labels follow the device locale
		// while the positions stay fixed.
		mChoices = new String[] { getString(R.string.Activity_album),
				getString(R.string.Activity_taking_photo) };

	}

	// 停用所有的异步任务
	private void stopAllTask() {
		// Each task is cancelled and then nulled, so a second call (from the handler and then from
		// onDestroy) does nothing.
		if (editStoreTask != null) {
			editStoreTask.cancel(true);
			editStoreTask = null;
		}
		if (getStoreThemeTask != null) {
			getStoreThemeTask.cancel(true);
			getStoreThemeTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		// 停用所有的异步任务
		destoryImageBackGround();
		stopAllTask();
		super.onDestroy();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.ll_edit_shop));
		VpAux.destroyView(findViewById(R.id.iv_upload_picture));
		VpAux.destroyView(findViewById(R.id.edit_shop_store_name));
		VpAux.destroyView(findViewById(R.id.edit_shop_weixin));
		VpAux.destroyView(findViewById(R.id.edit_shop_other_contacts));
		VpAux.destroyView(findViewById(R.id.edit_shop_show_phone_num));
		VpAux.destroyView(findViewById(R.id.edit_shop_save));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {


			case R.id.tv_upload_picture:
				cbImage();
				break;
			case R.id.tv_shop_save:

				// Values are read at tap time, so edits made while a previous request is still in
				// flight are sent by the next tap; weixih and mweixin hold the same WeChat text.
				mName = etName.getText().toString();
				mphone = etphone.getText().toString();
				memail = etemail.getText().toString();
				mweixin=etWeixin.getText().toString();
				midnum=etIDnum.getText().toString();
				weixih = etWeixin.getText().toString();

				RequestParams params = new RequestParams();
				// Gender 0 and the empty birthday, income, nickname and area fields are sent on
				// every save, whatever the form holds.
				params.put("idnum",midnum);
				params.put("gender",0);
				params.put("birthday", "");
				params.put("incomeRange", "");
				params.put("nickname", "");
				params.put("hb_area", "");
				params.put("wechat",mweixin);
				params.put("realname",mName);
				params.put("email",memail);
				params.put("idCorrectsidePicture",mStoreLogo);

			final	SharedPreferencesUtil sharedPreferencesHelper = SharedPreferencesUtil.getInstance(mContext);

				// Both values come from earlier sessions' preferences, and the keys are used
				// exactly as written.
				final	String StoreId = sharedPreferencesHelper.getStringValue("storeid");
				final String mobile= sharedPreferencesHelper.getStringValue(" username");

				params.put("mobile",mobile);
				params.put("StoreId", StoreId);

				// The post returns at once; the callbacks below run later, after this click
				// handler has already reset specialChar and returned.
				HttpUtilsAsync.post("/StoreServer/StoreMasterInfo/SaveRealAccountInfo", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, JSONObject response) {
						try {
							// Only ResultCode "1000" leaves this screen for MainActivity. Any
							// other code, or a reply without ResultCode, keeps the screen open and
							// shows a message.
							if(TextUtils.equals(response.getString("ResultCode"),"1000")) {
								Intent intent = new Intent(mContext, MainActivity.class);
								mContext.startActivity(intent);
								((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
								((Activity) mContext).finish();

							} else {
								// optString gives "" when Message is absent, so showSaveFailed
								// falls back to its default text in that case too.
								showSaveFailed(response.optString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Reached when the reply has no ResultCode at all; the user sees the
							// generic failure message.
							showSaveFailed(null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// Covers failures whose body parsed as JSON; the overload below covers
						// plain-text bodies, so every failure shows the same toast.
						showSaveFailed(null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						showSaveFailed(null);
					}
				});


				// isContainSpecialChar only appends to this field, so it must be emptied before
				// each check; otherwise characters from an earlier check would make it return
				// true.
				specialChar = "";// 每次重置这个字符,这个字符代表的是，这些商铺名称，微信，其他联系方式包含的一些特殊字符;

				break;

			case R.id.ll_back:
				onBackPressed();

				break;
			default:
				break;
		}

	}

	private void showSaveFailed(String message) {
		// Null and "" both show the default failure text; any other server message is shown as
		// given.
		Toast.makeText(this, TextUtils.isEmpty(message) ? "保存失败" : message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 判断店铺名称,微信,其他联系方式中是否包含特殊符号
	 * 
	 * @param storeNm
	 *            店铺名称
	 * @param weixihNm
	 *            微信
	 * @param otherContactsNm
	 *            其他联系方式
	 * @return true 包含特殊字符 false 不包含特殊字符
	 */
	private boolean isContainSpecialChar(String storeNm, String weixihNm, String otherContactsNm) {
		// Every argument must be non-null because contains is called on each. Example: storeNm
		// "Joe's" adds "' " to specialChar, so the method returns true; the result also reflects
		// anything left over if specialChar was not reset first.
		for (int i = 0; i < arraySpecialChar.length; i++) {
			if (storeNm.contains(arraySpecialChar[i]) || weixihNm.contains(arraySpecialChar[i])
					|| otherContactsNm.contains(arraySpecialChar[i]))
				specialChar += arraySpecialChar[i].toString() + " ";
		}
		if (specialChar.equals(""))// 表明没有特殊的字符
			return false;

		return true;

	}

	private void cbImage() {

		new AlertDialog.Builder(this).setTitle(getString(R.string.RegActivity_choose_info))
				.setItems(mChoices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// `which` is the position in mChoices; the request codes 0 and 1 used
						// below select the branch in onActivityResult.
						switch (which) {
						case 0:// 相册
							Intent intentFromGallery = new Intent();
							// 设置文件类型
							intentFromGallery.setType("image/*");
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery, 0);
							break;
						case 1: // 拍照
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// With storage mounted, the camera writes its full photo to
							// faceImage.jpg under Contents.imagepath; otherwise no output file is
							// given, and the result branch shows a toast instead of cropping.
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Contents.imagepath, "faceImage.jpg")));

							}
							startActivityForResult(intentFromCapture, 1);
							break;
						default:
							break;
						}
					}

				}).setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than cancel is handled, so both RESULT_OK and custom codes from the
		// picker or crop apps reach the switch.
		if (resultCode != Activity.RESULT_CANCELED) {

			getContentResolver();

			switch (requestCode) {
			case 0:
				startPhotoZoom(data.getData());
				break;
			case 1:
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// This path is built by concatenation while the capture path used new
					// File(dir, name); the two name the same file only when Contents.imagepath
					// ends with a separator.
					File tempFile = new File(Contents.imagepath + "faceImage.jpg");
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, getString(R.string.RegActivity_no_take_photo), Toast.LENGTH_SHORT).show();
				}
				break;
			// Request code 2 is the crop started by startPhotoZoom; its bitmap travels back in the
			// Intent extras.
			case 2:
				if (data != null) {
					// 拿到剪切数据
					getImageToView(data);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Log.i("", "==========android.os.Build.VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT);
		Intent intent = new Intent("com.android.camera.action.CROP");

		// From API 19, the content URI is turned into a file path by PictureUtil.getPath and
		// wrapped as a file URI for the crop app; older versions pass the URI unchanged.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			String path = PictureUtil.getPath(this, uri);
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}

		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);

		// return-data true asks the crop app to put the 100x100 bitmap in the "data" extra, which
		// getImageToView reads, instead of writing it to a file.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 2);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// The preview is updated before saving, so the image stays visible even if the file
			// write or the upload fails later.
			Drawable drawable = new BitmapDrawable(photo);

			ivPreview.setImageDrawable(drawable);
			try {
				// 保存图片到本地
				String loadfilepath = Contents.imagepath + Calendar.getInstance().getTime().getTime() + ".jpg";
				FileOutputStream out = new FileOutputStream(loadfilepath);
				try {
					// Quality 90 for the local copy; the finally block closes the stream even when
					// compress throws, and the catch below then reports the failure.
					photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
				// The upload starts only after the file is fully written and closed; any exception
				// before this point skips the upload.
				uploadImage(loadfilepath);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 上传图片
	 */
	public void uploadImage(String image) {
		// The progress dialog is shown first; the handler closes it on any message, and the catch
		// closes it if setup throws before the task starts.
		LoadingDialog.showProgressDialog(this, handler);
		try {
			// The saved file is decoded down to about 128x128 and re-encoded at quality 80, so the
			// upload body is much smaller than the local copy.
			Bitmap compressbitmap = PictureUtil.compressBitmap(image, 128, 128);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			compressbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			byte[] filebyte = baos.toByteArray();

			String[] params = { "0" };
			new UploadImageTask2(this, handler, image, filebyte).execute(params);
		} catch (Exception e) {
			e.printStackTrace();
			LoadingDialog.dismissProgressDialog();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismissed before dispatch, so every message type, including unknown ones, ends the
			// loading state.
			LoadingDialog.dismissProgressDialog();
			switch (msg.what) {

			// 网络超时
			case 0:
				Toast.makeText(FillShopperInfoActivity.this, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
				break;

			// 上传图片结果
			case 17:
				// A null or "anyType{}" reply leaves mStoreLogo unchanged; a body that fails to
				// parse only logs the error, with no toast.
				if (msg.obj != null && !(msg.obj.equals("anyType{}"))) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						mStoreLogo = jsonObject.getString("path");
						Toast.makeText(FillShopperInfoActivity.this,jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.i("zzzz", "msg.obj:" + msg.obj);
				break;

			// 修改店铺信息
			case 37:
				// Result of the store-edit request: on "1000", the Data fields are merged into the
				// cached "myshop" JSON, and the Activity returns result 1012.
				editStoreTask = null;
				Log.i("zzzz", "msg.obj:" + msg.obj.toString());
				JSONObject jsonObject = null;
				JSONObject jObjStoreInfo = null;
				String storeName = "";
				int themeID = 0;
				String weixinNum = "";
				String otherContacts = "";
				String storeLogo = "";

				int isShowPhoneNum = 0;

				try {

					if (msg.obj != null && !(msg.obj.equals("anyType{}"))) {
						jsonObject = new JSONObject(msg.obj.toString());
					}
					Log.i("zzzz", "jsonObject:" + jsonObject);

					if ("1000".equals(jsonObject.getString("ResultCode"))) {

						jObjStoreInfo = jsonObject.getJSONObject("Data");
						storeName = jObjStoreInfo.getString("storeName");
						weixinNum = jObjStoreInfo.getString("weixinNum");
						storeLogo = jObjStoreInfo.getString("storeLogo");
						// JSON null comes back from getString as the text "null", which is turned
						// into an empty string before caching.
						if (weixinNum.equals("null"))// 取到的字符串是空字符串
						{
							weixinNum = "";// 微信
						}
						otherContacts = jObjStoreInfo.getString("otherContacts");
						if (otherContacts.equals("null"))// 取到的字符串是空字符串
							otherContacts = "";// 其他联系方式
						isShowPhoneNum = jObjStoreInfo.getInt("isShowPhoneNo");
						themeID = jObjStoreInfo.getInt("themeID");
						SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(FillShopperInfoActivity.this);
						String storeinfo = helper.getStringValue("myshop");
						// The cached "myshop" value must already be valid JSON; if not, the catch
						// below shows the timeout toast and stops the tasks.
						JSONObject json = new JSONObject(storeinfo);

						json.put("storeName", storeName);
						json.put("weixinNum", weixinNum);
						json.put("otherContacts", otherContacts);
						json.put("isShowPhoneNo", isShowPhoneNum);
						json.put("themeId", themeID);
						json.put("storeLogo", storeLogo);
						helper.putStringValue("myshop", json.toString());// 刷新保存myshop
						Toast.makeText(FillShopperInfoActivity.this, jsonObject.getString("Message"),
								Toast.LENGTH_SHORT).show();
						// 1012 tells the calling Activity that the store info changed and its
						// cached copy was refreshed.
						FillShopperInfoActivity.this.setResult(1012);
						finishWithAnim();
					} else {
						Toast.makeText(FillShopperInfoActivity.this, jsonObject.getString("Message"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FillShopperInfoActivity.this, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
				}

				break;

			// 网络超时
			case 46:
				Toast.makeText(FillShopperInfoActivity.this, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
				break;

			// Only cancels the outstanding tasks, without any message to the user.
			case 155:
				stopAllTask();
				break;

			// 超时
			case 221:
				Toast.makeText(FillShopperInfoActivity.this, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};

}
