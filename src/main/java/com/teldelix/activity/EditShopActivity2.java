/*
 * Shows a form for editing the user's store, pre-filled from the "myshop" JSON kept in
 * SharedPreferencesUtil. The user can replace the logo through the gallery or camera, the system
 * crop screen and an upload, then save. Saving checks the text fields and sends them through
 * EditStoreTask. Every background result comes back to the one Handler, keyed by message code. A
 * successful save merges the server's data into the stored JSON and closes with result 1012.
 * mStoreLogo and mThemeId are shared state: the upload reply and the theme grid change them, and
 * the save sends whatever they hold at that moment.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.EditStoreTask;
import com.teldelix.task.GetStoreThemeTask;
import com.teldelix.task.UploadImageTask2;
import com.teldelix.util.Contents;
import com.teldelix.util.DownloadImageFile;
import com.teldelix.util.FontManager;
import com.teldelix.util.PictureUtil;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.VpAux;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺信息编辑界面
 */
@SuppressLint("HandlerLeak")
public class EditShopActivity2 extends BaseActivity implements View.OnClickListener {

	/**
	 * Radio pair that setIsShowPhoneNum keeps opposite to each other; the value actually sent on
	 * save comes from cb_isShowNumber, not from these.
	 */
	private RadioButton cbShowPhoneNum;
	private RadioButton cbShowPhoneNum2;
	private EditText etWeixin;
	private ImageButton ibStoreIc;
	private EditText etOtherContacts;
	private LinearLayout llStoreTheme;
	private TextView tvSave;
	private EditText etStoreName ;
	/**
	 * Straight and curly quote marks that isContainSpecialChar rejects in the name, WeChat and
	 * other-contacts fields.
	 */
	private final String[] arraySpecialChar = {"'", "\"", "‘", "’", "“", "”"}; 
	/**
	 * Order matters: index 0 opens the album and index 1 the camera, matching the switch in
	 * cbImage.
	 */
	private String[] photoOptions = null;

	private String mStoreName; // 店名
	/**
	 * Starts as the saved logo URL and is replaced by the "path" from an upload reply; it stays
	 * null when nothing was saved and nothing uploaded.
	 */
	private String mStoreLogo; // 店铺图片
	/**
	 * Theme sent on save; 0 until initValue reads a saved themeId or the user taps a theme.
	 */
	private int mThemeId; // 店铺主题ID : 背景图片
	
	private String weixih = "";							
	private String phonenum = "";
	
	/**
	 * The two values exchanged with the server as isShowPhoneNo; any other incoming value is
	 * treated as hide.
	 */
	private int SHOW_PHONE_NUM = 1;
	private int HIDE_PHONE_NUM = 2;

	/**
	 * A null reference means no task is running; runEditStoreTask only starts a new one while it
	 * is null.
	 */
	private EditStoreTask editStoreTask = null;
	private GetStoreThemeTask getStoreThemeTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_shop);
		setToolBar2(getString(R.string.edit_shop_name_title));
		// initView must run first because initValue writes into the views it looks up, including
		// phone.
		initView();
		initValue();
	}

	private TextView tv_change_img = null;
	private TextView tv_store_theme = null;
	private TextView tv_phone_num = null;
	
	/**
	 * Its checked state alone decides getIsShowPhoneNum.
	 */
	private CheckBox cb_isShowNumber = null;
	/*
	 * 初始化控件并设置监听事件
	 */
	private void initView() {
		cb_isShowNumber = (CheckBox)getView(R.id.cb_isShowNumber);
		cb_isShowNumber.setOnClickListener(this);
		ibStoreIc = (ImageButton) findViewById(R.id.edit_shop_store_ic);
		etStoreName = (EditText) findViewById(R.id.edit_shop_store_name);
		etWeixin = (EditText) findViewById(R.id.edit_shop_weixin);
		etOtherContacts = (EditText) findViewById(R.id.edit_shop_other_contacts);
		cbShowPhoneNum = (RadioButton) findViewById(R.id.edit_shop_show_phone_num);
		cbShowPhoneNum2 = (RadioButton) findViewById(R.id.edit_shop_show_phone_num2);
		llStoreTheme = (LinearLayout) findViewById(R.id.ll_store_theme);
		tvSave = (TextView) findViewById(R.id.edit_shop_save);
		// The phone field is declared further down but is assigned here, before initValue and
		// setIsShowPhoneNum use it.
		phone = (TextView) findViewById(R.id.phone);
		tv_change_img = (TextView)findViewById(R.id.tv_change_img);
		tv_store_theme = (TextView)findViewById(R.id.tv_store_theme);
		tv_phone_num = (TextView)findViewById(R.id.tv_phone_num);
		cbShowPhoneNum.setOnClickListener(this);
		cbShowPhoneNum2.setOnClickListener(this);
		ibStoreIc.setOnClickListener(this);
		tvSave.setOnClickListener(this);

		FontManager.setFont(etStoreName,this, "fonts/xiyuan.ttf");
		FontManager.setFont(etWeixin,this, "fonts/xiyuan.ttf");
		FontManager.setFont(etOtherContacts,this, "fonts/xiyuan.ttf");
		
		FontManager.setFont(tv_store_theme,this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_phone_num,this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_change_img,this, "fonts/xiyuan.ttf");
		
		FontManager.setFont(tvSave,this, "fonts/zhunyuan.ttf");
		
	}
	/**
	 * 初始化数据
	 */
	private void initValue() {
		photoOptions = new String[] {
				getString(R.string.Activity_album),
				getString(R.string.Activity_taking_photo) };
		
		// The phone number is read before the JSON is parsed so that setIsShowPhoneNum can show
		// it.
		SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(this);	
		String storeinfo = helper.getStringValue("myshop");
		phonenum = helper.getStringValue(" username");
		phone.setText(phonenum);
		Log.i("zzzz","storeinfo:" + storeinfo);
		
		// An empty string means no store has been saved, so the form stays blank and mThemeId
		// stays 0.
		if(!"".equals(storeinfo)) {
			try{
				JSONObject json = new JSONObject(storeinfo);
				// These results are discarded, but getInt and getString still throw JSONException
				// when a key is missing, which skips every field after that point.
				json.getInt("id");
				mStoreName = json.getString("storeName");
				String SWeixin = json.getString("weixinNum");
				json.getString("operatingTime");
				json.getString("storeUrl");
				mStoreLogo = json.getString("storeLogo");
				ibStoreIc.setTag(mStoreLogo);
				DownloadImageFile downloadImageFile = new DownloadImageFile();
				downloadImageFile.setRoundedTag(true);
				downloadImageFile.reflash_tag=true;
				downloadImageFile.storelogo_tag=true;
				downloadImageFile.loadimage(null, mStoreLogo,ibStoreIc);
				etStoreName.setText(""+mStoreName);
				// Puts the cursor at the end of the loaded name.
				etStoreName.setSelection(etStoreName.getText().toString().length());
				etWeixin.setText(""+SWeixin);
				String otherContacts = json.getString("otherContacts");
				etOtherContacts.setText(""+otherContacts);
				
				int isShowPhoneNum = json.getInt("isShowPhoneNo");
				setIsShowPhoneNum(isShowPhoneNum);
			  
				// themeId is stored as text in the saved JSON, so it is parsed back to an int
				// here.
				mThemeId = Integer.valueOf(json.getString("themeId"));
				
				Log.i("zzzz","mThemeId:" + mThemeId);
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Cancels both tasks and clears their references, so that a later save can start a fresh
	 * EditStoreTask; onDestroy and the handler's error codes call it.
	 */
	private void stopAllTask() {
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
		destoryImageBackGround();
		stopAllTask();
		super.onDestroy();
	}
	/**
	 * Passes the activity and a fixed set of its views to VpAux.destroyView before super.onDestroy
	 * runs.
	 */
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.ll_edit_shop));
		VpAux.destroyView(findViewById(R.id.edit_shop_store_ic));
		VpAux.destroyView(findViewById(R.id.edit_shop_store_name));
		VpAux.destroyView(findViewById(R.id.edit_shop_weixin));
		VpAux.destroyView(findViewById(R.id.edit_shop_other_contacts));
		VpAux.destroyView(findViewById(R.id.edit_shop_show_phone_num));
		VpAux.destroyView(findViewById(R.id.edit_shop_save));
	}
	public int getIsShowPhoneNum() {
		// Checked gives 1 and unchecked gives 2; this is the value runEditStoreTask sends.
		return cb_isShowNumber.isChecked()?
				SHOW_PHONE_NUM:HIDE_PHONE_NUM;
	}
	/**
	 * With 1, the real phone number is shown on a white field. Any other value, for example 0 or
	 * 2, checks the second radio and shows placeholder text on a grey field.
	 */
	public void setIsShowPhoneNum(int show) {
		if(show == SHOW_PHONE_NUM){
			this.cbShowPhoneNum.setChecked(true);
			this.cbShowPhoneNum2.setChecked(false);
			this.phone.setText(phonenum);
			this.phone.setBackgroundResource(R.drawable.bg_input_white_gray_border);
			cb_isShowNumber.setChecked(true);
		}else{
			this.cbShowPhoneNum.setChecked(false);
			this.cbShowPhoneNum2.setChecked(true);
			this.phone.setText("显示手机号码");
			this.phone.setBackgroundResource(R.drawable.greyline_rectangle);
			cb_isShowNumber.setChecked(false);
		}
	}
	
	private TextView phone ;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 店铺图片更换
		 */
		case R.id.edit_shop_store_ic:
			cbImage();
			break;
		// The radio buttons only toggle the phone field's visibility and leave the checkbox, and
		// so the saved value, unchanged.
		case R.id.edit_shop_show_phone_num:
			phone.setVisibility(View.VISIBLE);
			break;
		case R.id.edit_shop_show_phone_num2:
			phone.setVisibility(View.GONE);
			break;
		case R.id.cb_isShowNumber:
			// By the time onClick runs the checkbox has already flipped, so its new state is
			// applied to the rest of the form.
			setIsShowPhoneNum(cb_isShowNumber.isChecked()?SHOW_PHONE_NUM:HIDE_PHONE_NUM);
			break;
		case R.id.edit_shop_save:			//此方法，用于更新店铺
			mStoreName = etStoreName.getText().toString();
			weixih = etWeixin.getText().toString();
			String otherContacts = etOtherContacts.getText().toString();
			// The trim only drives the blank check; the untrimmed name is what gets sent.
			if (mStoreName.trim().equals("")) {
				Toast.makeText(EditShopActivity2.this, getString(R.string.shopName_blank),
						Toast.LENGTH_SHORT).show();
			} else if (!isContainSpecialChar(mStoreName, weixih, otherContacts)) {
				runEditStoreTask(otherContacts);
			} else {
				Toast.makeText(EditShopActivity2.this, 
			      getString(R.string.RegActivity_contain_special_char) + specialChar, Toast.LENGTH_SHORT).show();
			}
			// Cleared after every save attempt, because isContainSpecialChar only appends to it
			// and the warning text is built from it.
			specialChar = "";
			break;
		case R.id.ll_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds the offending characters from the last check, each followed by a space.
	 */
	private String specialChar = "";
	
	/**
	 * Each listed character is appended once if it appears in any of the three fields. Example:
	 * name "a'b" and WeChat "x“" give "' “ " and the method returns true. The result is true
	 * whenever anything was appended.
	 */
	private boolean isContainSpecialChar(String storeNm, String weixihNm, String otherContactsNm) {
		for (int i = 0; i < arraySpecialChar.length; i++) {
			if (storeNm.contains(arraySpecialChar[i]) || 
				weixihNm.contains(arraySpecialChar[i]) ||
				otherContactsNm.contains(arraySpecialChar[i])) {
				specialChar = specialChar +  arraySpecialChar[i].toString() + " ";
			}
		}
		return specialChar.equals("")?false:true;
	}
	
	private void runEditStoreTask(String otherContacts) {
		// A second tap while a save is still pending is ignored; the handler clears editStoreTask
		// when code 37 arrives.
		if (editStoreTask == null) {
			editStoreTask = new EditStoreTask(EditShopActivity2.this, handler);
			// Parameter order: name, logo, WeChat, theme id, show-phone flag, other contacts;
			// numbers are passed as strings.
			String[] params = new String[] {
					mStoreName, mStoreLogo, weixih, mThemeId + "",
					getIsShowPhoneNum()+"", otherContacts };
			editStoreTask.execute(params);
		}
	}

	/*
	 * 更换店铺图片
	 */
	private void cbImage() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.RegActivity_choose_info))
				.setItems(photoOptions, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// 选择本地照片
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							// Request code 0 sends the picked image to onActivityResult case 0.
							startActivityForResult(intentFromGallery, 0);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT, Uri
												.fromFile(new File(
														Contents.imagepath,
														"faceImage.jpg")));
							}
							startActivityForResult(intentFromCapture, 1);
							break;
						}
					}
				})
				.setNegativeButton(getString(R.string.common_cancel),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 点击取消按钮时不处理
		if (resultCode != RESULT_CANCELED) {
			getContentResolver();
			switch (requestCode) {

			case 0:
				// The gallery returns a content URI, which is cropped directly.
				Uri uri = data.getData();
				startPhotoZoom(uri);
				break;
			case 1:
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File tempFile = new File(Contents.imagepath + "faceImage.jpg");
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(EditShopActivity2.this, getString(R.string.RegActivity_no_take_photo),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Crop results arrive under request code 2; without an intent there is no bitmap
				// to read.
				if (data != null) {
					getImageToView(data);
				}
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 调用系统裁剪
	 */
	public void startPhotoZoom(Uri uri) {
		Log.i("", "==========android.os.Build.VERSION.SDK_INT: " +Build.VERSION.SDK_INT);
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= 19) {
			String path = PictureUtil.getPath(EditShopActivity2.this, uri);
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/*
	 * 显示图片
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap that return-data asked for in startPhotoZoom.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			ibStoreIc.setImageDrawable(drawable);
			try {
				// The file is named by the current time in milliseconds, so each crop writes a new
				// file under Contents.imagepath.
				String loadfilepath = Contents.imagepath
						+ Calendar.getInstance().getTime().getTime() + ".jpg";
				FileOutputStream out = new FileOutputStream(loadfilepath);
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// Runs only after the JPEG has been written and closed, because uploadImage reads
				// the file back from this path.
				uploadImage(loadfilepath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 上传头像
	public void uploadImage(String image) {
		// The handler dismisses this dialog on whatever message arrives first.
		LoadingDialog.showProgressDialog(EditShopActivity2.this, handler);
		UploadImageTask2 uploadImageTask = null;
		try {
			// Re-decodes the saved file bounded to 128×128 and re-encodes it at JPEG quality 80;
			// these bytes and the path go to UploadImageTask2 with the single parameter "0".
			Bitmap compressbitmap = PictureUtil.compressBitmap(image, 128, 128);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			compressbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			byte[] filebyte = baos.toByteArray();
			String[] params = { "0" };
			uploadImageTask = new UploadImageTask2(EditShopActivity2.this,
					handler, image, filebyte);
			uploadImageTask.execute(params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismissProgressDialog();
			switch (msg.what) {
			// Codes 0 and 46 both show the timeout message and cancel any running task.
			case 0: 
				Toast.makeText(EditShopActivity2.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
				break;
			case 46: 
				Toast.makeText(EditShopActivity2.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show(); 
				stopAllTask();
				break;
			// 上传店铺图片回调
			case 17:
				if(msg.obj!=null) {
					// The string "anyType{}" is treated as an empty reply. Otherwise the returned
					// path replaces mStoreLogo, so the next save sends the new logo.
					if(!msg.obj.equals("anyType{}")){
						try {
							JSONObject jsonObject = new JSONObject(msg.obj.toString());
							mStoreLogo = jsonObject.getString("path");
							Toast.makeText(EditShopActivity2.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				Log.i("zzzz","msg.obj:" + msg.obj.toString());		        	
				break;
			// 修改店铺回调
			case 37:
				// Cleared first so that another save can be started whatever the outcome.
				editStoreTask = null;
				JSONObject jsonObject = null;
				Log.i("zzzz","msg.obj:" + msg.obj);	
		        try {	
		        	if(msg.obj!=null) {
		        		if(!msg.obj.equals("anyType{}"))
		        			jsonObject = new JSONObject(msg.obj.toString());
		        	}
		        	Log.i("zzzz","jsonObject:" + jsonObject);	
		        	// An empty or missing reply shows the timeout message; this break leaves the
		        	// switch.
		        	if (jsonObject == null) {
		        		Toast.makeText(EditShopActivity2.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
		        		break;
		        	}
		        	// The code takes ResultCode "1000" as success; any other code just shows the
		        	// server's Message.
		        	if("1000".equals(jsonObject.getString("ResultCode"))){	//修改成功

						JSONObject storeJson = jsonObject.getJSONObject("Data");	//用于本地保存storeName
						String storeName = storeJson.getString("storeName");
						String weixinNum = storeJson.getString("weixinNum");
						String storeLogo = storeJson.getString("storeLogo");
						// The server can return the literal text "null", which is stored as an
						// empty string instead.
						if (weixinNum.equals("null")) {
							weixinNum = "";
						}
						String otherContacts = storeJson.getString("otherContacts");
						if (otherContacts.equals("null")) {
							otherContacts = "";
						}
						int isShowPhoneNum = storeJson.getInt("isShowPhoneNo");
						int themeID = storeJson.getInt("themeID");
						
						SharedPreferencesUtil helper = SharedPreferencesUtil
							.getInstance(EditShopActivity2.this);	
						String storeinfo = helper.getStringValue("myshop");
						// Only the edited keys are overwritten, and the rest of the saved store
						// JSON is kept. The theme goes back under "themeId", the key initValue
						// reads, even though the reply uses "themeID".
						JSONObject json = new JSONObject(storeinfo); //本地保存的店铺信息
						json.put("storeName", storeName);
						json.put("weixinNum", weixinNum);
						json.put("otherContacts", otherContacts);
						json.put("isShowPhoneNo", isShowPhoneNum);
						json.put("themeId", themeID);
						json.put("storeLogo", storeLogo);
						helper.putStringValue("myshop", json.toString());
						
						Toast.makeText(EditShopActivity2.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						//返回我的店铺界面
						setResult(1012);
						finishWithAnim();
					} else{
						Toast.makeText(EditShopActivity2.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) { 
					e.printStackTrace();
					Toast.makeText(EditShopActivity2.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					//服务端数据转换出错
				}
		        break;		        
			// Code 155 cancels tasks without telling the user.
			case 155:
				stopAllTask();
				break;
			case 45:
				// Clears the theme task reference before building the grid from the reply.
				getStoreThemeTask = null;
				if(msg.obj!=null) {
			        try {	
			        	showStoreTheme(msg);
					} 
			       catch (JSONException e) { 
						e.printStackTrace();
					}
				}
				break;
			// Code 221 shows the timeout message but leaves the tasks running.
			case 221:
				Toast.makeText(EditShopActivity2.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				break;
			}

		}
		// Lays the "Data" array out in rows of two, giving (n+1)/2 rows. For example, 5 themes
		// make 3 rows, and the last row holds one item at half width. Each item's view id is its
		// theme id, so the click handler can find the previously selected item with
		// findViewById(mThemeId).
		private void showStoreTheme(Message msg) throws JSONException {
			
			JSONObject jsonObject = new JSONObject(msg.obj.toString());
			JSONArray ja = jsonObject.getJSONArray("Data");
			
			LayoutInflater layoutInflater = LayoutInflater.from(EditShopActivity2.this);
			// 每行两个主题
			for (int i = 0; i < (ja.length() + 1) / 2; i++) {
				LinearLayout ll_inner = addInnerLinearLayout();
				
				for (int j = i * 2; j < i * 2 + 2 && j < ja.length(); j++) {
					JSONObject json = ja.getJSONObject(j);

					final int id = Integer.valueOf(json.getString("id"));
					View viewitem = layoutInflater.inflate(R.layout.item_store_theme, null);
					viewitem.setId(id);
					
					TextView tv = (TextView) viewitem.findViewById(R.id.item_store_theme_text);
					tv.setText(json.getString("theme_name"));
					
					FontManager.setFont(tv,EditShopActivity2.this, "fonts/xiyuan.ttf");
					
					ImageView iv = (ImageView) viewitem.findViewById(R.id.item_store_theme_img);
					String thumbnailUrl = json.getString("theme_thumbnail");
					iv.setTag(thumbnailUrl);
					DownloadImageFile downloadImageFile = new DownloadImageFile();
					downloadImageFile.loadimage(null, thumbnailUrl, iv);
					 
					// Marks the currently saved theme as selected when the grid is first built.
					if (id == mThemeId) { // 设置默认主题
						iv.setBackgroundResource(R.drawable.bg_theme_on);
					}
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Turns off the old selection, which may not be in this grid, then
							// highlights the tapped one. The new id comes from the image's parent,
							// the inflated item whose id was set to the theme id.
							LinearLayout tmpView = (LinearLayout) llStoreTheme.findViewById(mThemeId);
							if (tmpView != null) {
								((ImageView)tmpView.findViewById(R.id.item_store_theme_img)).setBackgroundResource(R.drawable.bg_theme_off);
							}
							v.setBackgroundResource(R.drawable.bg_theme_on);

							mThemeId = ((View)v.getParent()).getId();
						}
					});
					
					// Width 0 with weight 1 inside a row whose weightSum is 2 gives each item half
					// the row, with 10-pixel side margins.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams (
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					param.setMargins(10, 0, 10, 0);
					ll_inner.addView(viewitem, param);
				}						
			}
		}
		
		// Appends a new full-width horizontal row to llStoreTheme and returns it for the caller to
		// fill.
		private LinearLayout addInnerLinearLayout() {
			LinearLayout ll_inner = new LinearLayout(EditShopActivity2.this);
			ll_inner.setLayoutParams(new LinearLayout.LayoutParams (
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			ll_inner.setWeightSum(2);
			ll_inner.setOrientation(LinearLayout.HORIZONTAL);
			llStoreTheme.addView(ll_inner);
			return ll_inner;
		}
		
	};


}
