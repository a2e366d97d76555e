/*
 * Lets the user edit a shop's name, notice, region, labels and background images. Loading runs in
 * order: one task loads store info and bookmarks (what 254), and its reply starts a second task
 * that loads the background image list (what 2300). Chosen or captured photos are uploaded through
 * UploadImagesUtils, and each returned URL is passed to an AddLocalImageTask; those run one at a
 * time, with a queue for the rest. Every task reports back through mHandler by msg.what, and each
 * reply nulls that task's field so its run method can start it again.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.adapter.EditShopBgAdapter;
import com.teldelix.adapter.MyLabelAdapter;
import com.teldelix.adapter.ServerLabelAdapter;
import com.teldelix.bean.SelectPhoto;
import com.teldelix.dialog.CommonDialog;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.image.select.MultiImageSelectorActivity;
import com.teldelix.task.AddLocalImageTask;
import com.teldelix.task.GainAllMyBackImgTask;
import com.teldelix.task.GainBackgroundInfoTask;
import com.teldelix.task.SaveBackgroundInfoTask;
import com.teldelix.task.SetStoreBackImgTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.Contents;
import com.teldelix.util.SDUtil;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.StoreBackImag;
import com.teldelix.util.UploadImagesUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditshopActivity extends BaseActivity implements RegionalDialogFragment.ResultCallBack {
	protected static final String TAG = "EditshopActivity";
	private GridView gv_shopbg;
	private EditText etShopname;
	private EditText etShopAddress;
	private EditText etShopNotice;
	private EditText etMylabel;
	private TextView tvEditLabel;
	private Button btnPaste;
	private Button btnSave;
	private GridView gvMylabel;
	private GridView gvServerlabel;
	private EditShopBgAdapter mBgAdapter;
	private MyLabelAdapter myLabelAdapter;
	private ServerLabelAdapter serverlabelAdataper;
	private SaveBackgroundInfoTask mSaveBackgroundInfoTask;
	private GainBackgroundInfoTask mGainBackgroundInfoTask;
	private GainAllMyBackImgTask mGainAllMyBackImgTask;
	private SetStoreBackImgTask mSetStoreBackImgTask;
	private AddLocalImageTask mAddLocalImageTask;
	/**
	 * Holds the image array from the last what 2300 reply; the grid adapter is built on the
	 * initial empty array and later fed backImgList.
	 */
	private JSONArray ListBackgroundImgs = new JSONArray();
	/**
	 * The "Data" object of the what 254 reply, holding "StoreInfo" and "ListboBookMarks".
	 */
	private JSONObject mBgInfoJsonObject = new JSONObject();
	/**
	 * Every bookmark from the server; serverlBookMarks and localBookMarks split it by StoreId.
	 */
	private JSONArray ListboBookMarks = new JSONArray();
	/**
	 * Re-read from myLabelAdapter before each paste and each save, so the adapter's labels are
	 * what counts.
	 */
	private JSONArray myLabeljsonarray = new JSONArray();
	private int mShopId = 0;
	/**
	 * mProvince, mCity and mCounty are filled from StoreInfo or from the region dialog, and are
	 * sent unchanged by the save task.
	 */
	private String mProvince;
	private String mCity;
	private String mCounty;
	/**
	 * The trimmed name captured at save time; after a successful save it is written into the
	 * cached "myshop" preference.
	 */
	private String storeName;
	/**
	 * Last clicked background grid position.
	 */
	private int curPosition;

	/**
	 * Paths chosen by the picker or camera; getImageList drops entries starting with "http", so
	 * only local files are uploaded.
	 */
	private List<String> fileList = new ArrayList<String>();
	/**
	 * FIFO of uploaded URLs that arrived while an AddLocalImageTask was still running; what 2302
	 * pulls the next one.
	 */
	private List<String> pendingAddUrls = new ArrayList<String>();
	/**
	 * Items shown in the background grid, rebuilt by refreshPersonalImage and extended by
	 * AddPersonalImageTask.
	 */
	private List<StoreBackImag> backImgList = new ArrayList<StoreBackImag>();
	private ArrayList<String> imgfilelist = null;
	/**
	 * Set just before the camera starts and read back in onActivityResult request 1.
	 */
	private String picturePath = "";

	/**
	 * Collects "url|thumb" strings for one upload batch; onFinishUploadImagesPatch resets it.
	 */
	JSONArray addNewPicJArray = new JSONArray();
	private UploadImagesUtils uploadImagesUtils;
	/**
	 * Every message first dismisses the progress dialog, then branches on msg.what.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			LoadingDialog.dismissProgressDialog();
			switch (msg.what) {
			// Network timeout: cancels every running task, and also drops queued add URLs.
			case 0:
				Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
						.show();
				stopAllTask();
				break;
			case 254:// GainBackgroundInfoTask 回应
				// Nulling the field lets runGainBackgroundInfoTask start again; the image list
				// load is started before parsing, so it runs even when the reply is null or
				// malformed.
				mGainBackgroundInfoTask.cancel(true);
				mGainBackgroundInfoTask = null;
				runmGainAllMyBackImgTask();
				if (msg.obj != null) {
					try {
						// A missing key throws and skips every later step, so the label grids stay
						// empty.
						mBgInfoJsonObject = new JSONObject(msg.obj.toString()).getJSONObject("Data");

						JSONObject StoreInfo = mBgInfoJsonObject.getJSONObject("StoreInfo");
						setStoreInfo(StoreInfo);
						ListboBookMarks = mBgInfoJsonObject.getJSONArray("ListboBookMarks");
						// StoreId "0" entries fill the server label grid; the rest become my
						// labels under a new adapter that replaces the one from initView.
						serverlabelAdataper.updateData(serverlBookMarks(ListboBookMarks));
						serverlabelAdataper.notifyDataSetChanged();
						myLabelAdapter = new MyLabelAdapter(mContext, localBookMarks(ListboBookMarks));
						gvMylabel.setAdapter(myLabelAdapter);
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
					}
				}
				break;

			case 255:// GainBackgroundInfoTask 报错
				mGainBackgroundInfoTask = null;
				break;

			case 256:// SaveBackgroundInfoTask 回应
				mSaveBackgroundInfoTask = null;
				Toast.makeText(mContext, mContext.getString(R.string.shop_modify_success), Toast.LENGTH_SHORT).show();
				// Preferences are updated before finish so that the shop screen sees the refresh
				// flag.
				updateLocalShopInfo();
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;

			case 257:// SaveBackgroundInfoTask 报错
				mSaveBackgroundInfoTask = null;
				Toast.makeText(mContext, mContext.getString(R.string.shop_modify_failed), Toast.LENGTH_SHORT).show();
				break;
			case 2300:// GainAllMyBackImgTask 回应 refreshAllBg
				mGainAllMyBackImgTask.cancel(true);
				mGainAllMyBackImgTask = null;
				// str stays null when the task sent no object, and then the grid is left
				// unchanged.
				String str = msg.obj != null ? msg.obj.toString() : null;
				Log.e("GainBackgroundInfoTask", "Str：    " + str);
				if (msg.obj != null) {
					try {

						// Expects {"Data":[{"ID":…,"ImgUrl":…},…]}; refreshPersonalImage turns it
						// into backImgList, which is then given to the adapter.
						ListBackgroundImgs = new JSONObject(str).getJSONArray("Data");
						refreshPersonalImage(ListBackgroundImgs);

						mBgAdapter.updateData(backImgList);

						mBgAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
					}
				}
				break;
			case 2301:// GainAllMyBackImgTask 报错
				mGainAllMyBackImgTask = null;
				break;
			case 2302:// AddLocalImageTask 回应
				mAddLocalImageTask = null;
				// msg.obj is dereferenced without a check, so this reply must carry an object.
				AddPersonalImageTask(msg.obj.toString());
				if (!pendingAddUrls.isEmpty()) {
					// Chaining here keeps add tasks strictly serial and in the order uploads
					// succeeded.
					runAddLocalImageTask(pendingAddUrls.remove(0));
				}
				break;

			case 303:
				// Upload batch finished: the uploader is released first, then the collected array
				// is reset.
				releaseUploadImagesUtils();
				onFinishUploadImagesPatch(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_editshop, TypefaceHelper.FONT_BOLD));
		mContext = this;
		initView();
		initValue();
		initEvent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// -1 is Activity.RESULT_OK; request 0 is the gallery picker and request 1 is the
			// camera.
			if (resultCode == -1) {
				Log.i("AddWish", "IMAGE_REQUEST_CODE!");
				updatePicList(data);
			}
			break;
		case 1:
			try {
				Log.i("AddWish", "Enter Success!");
				if (resultCode == -1) {
					Log.i("AddWish", picturePath);
					// A capture replaces any earlier selection with the single photo file.
					fileList.clear();
					fileList.add(picturePath);
					mBgAdapter.notifyDataSetChanged();
					uploadLocalImage();
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The picker's "select_result" list replaces fileList entirely. Without that extra, fileList is kept
	 * as it was but is still uploaded again.
	 */
	private void updatePicList(Intent data) {
		Log.i("AddWish", "updatePicList!");

		Bundle bundle = data.getExtras();
		if (bundle != null) {
			ArrayList<String> filePaths = new ArrayList<String>();
			// Without "select_result", fileList keeps its old entries.
			if (null != bundle.getStringArrayList("select_result")) {
				fileList.clear();
				filePaths = bundle.getStringArrayList("select_result");
				for (int i = 0; i < filePaths.size(); i++) {
					fileList.add(filePaths.get(i));

				}
			}

			mBgAdapter.notifyDataSetChanged();

			uploadLocalImage();
		}
	}

	private void uploadLocalImage() {
		Log.i("AddWish", "uploadLocalImage!");
		// If every entry is a URL, the list is empty, so nothing is uploaded and no progress
		// dialog appears.
		List<String> imageList = getImageList();
		if (imageList.size() != 0) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			// The listener fires once per image; a failed image is ignored and adds nothing to
			// addNewPicJArray.
			uploadImagesUtils = new UploadImagesUtils(mContext, mHandler, imageList, new UploadImagesUtils.UploadImageListener() {

				@Override
				public void onUploadSuccess(int i, String result) {
					try {
						JSONObject jo = new JSONObject(result);
						// status is compared as the string "1".
						if (jo.getString("status").equals("1")) {
							Log.i("uploadImages", "=========================上传文件成功");

							String url = jo.getString("path");
							// While an earlier add task is still pending, the URL is queued, since
							// only one runs at a time.
							runAddLocalImageTask(url);
							String thumbUrl = jo.getString("thumb");
							// For example, path "p/1.jpg" and thumb "p/1s.jpg" give
							// "p/1.jpg|p/1s.jpg".
							String picPara = url + "|" + thumbUrl;
							addNewPicJArray.put(picPara);
						}
					} catch (JSONException e) {
						Log.i("uploadImages", "=========================上传文件失败");
						Log.e(TAG, e.toString());
					}
				}

				@Override
				public void onUploadFail(int i, String result) {
				}
			});

			uploadImagesUtils.beginUploadImages();
		}

	}

	private List<String> getImageList() {
		List<String> resList = new ArrayList<String>();

		for (String imagePath : fileList) {
			SelectPhoto sp = new SelectPhoto();

			// The prefix test is case-sensitive and also matches "https".
			boolean isUrl = imagePath.startsWith("http");
			if (!isUrl) {
				resList.add(imagePath);
			}

		}
		return resList;
	}

	private void initEvent() {
		// The focus listener handles the first tap, which only gives the field focus; the click
		// listener below handles taps when it already has focus.
		etShopAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 选择地址
					RegionalDialogFragment dialogFragment = new RegionalDialogFragment();
					dialogFragment.show(getSupportFragmentManager(), "RegionalDialogFragment");
				}

			}
		});

		etShopAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegionalDialogFragment dialogFragment = new RegionalDialogFragment();
				dialogFragment.show(getSupportFragmentManager(), "RegionalDialogFragment");
			}
		});

		gv_shopbg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				curPosition = position;
				// Position equal to the image count is the slot past the last image and opens the
				// source dialog; other positions only record curPosition.
				if (position == backImgList.size()) {
					showSelectPicDialog();
					return;
				}
			}
		});
	}

	private void showSelectPicDialog() {
		new AlertDialog.Builder(mContext).setItems(
				new String[] { getResources().getText(R.string.AddWishActivity_select_from_gallery).toString(),
						getResources().getText(R.string.AddWishActivity_catch_from_camera).toString() },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens the gallery picker, item 1 the camera.
						switch (which) {
						case 0:
							showAllPicActivity();
							break;
						case 1:
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// With external storage mounted, the file goes under
							// Contents.imagepath; otherwise it goes under the second path from
							// SDUtil.StorePathList.
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								picturePath = Contents.imagepath + getCharacterAndNumber() + ".temp";
								Log.i("AddWish", "picturePath: " + picturePath);
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));

							} else {
								String SDCardPath[] = SDUtil.StorePathList(mContext);
								picturePath = SDCardPath[1] + "/teldelix/image/" + getCharacterAndNumber() + ".temp";
								Log.i("AddWish", "picturePath: " + picturePath);
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));
							}
							// Request code 1 routes the result to the camera branch of
							// onActivityResult.
							startActivityForResult(intentFromCapture, 1);
							break;
						}
					}
				}).create().show();
	}

	/**
	 * Returns the current local time as 14 digits (yyyyMMddHHmmss), used as the camera file name.
	 */
	public static String getCharacterAndNumber() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * Passes the current fileList as the picker's preselection and limits the picker to one image;
	 * the result returns under request 0.
	 */
	private void showAllPicActivity() {
		imgfilelist = new ArrayList<String>();
		if (fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {
				imgfilelist.add(fileList.get(i));
			}
		}
		Intent intent = new Intent();
		intent.setClass(mContext, MultiImageSelectorActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("default_list", imgfilelist);
		bundle.putInt("max_select_count", 1);
		intent.putExtras(bundle);

		startActivityForResult(intent, 0);

	}

	@Override
	public void onResultCallBack(CharSequence... charsequences) {
		// Expects exactly three values, province, city and county, shown as
		// "province-city-county".
		mProvince = (String) charsequences[0];
		mCity = (String) charsequences[1];
		mCounty = (String) charsequences[2];
		etShopAddress.setText(charsequences[0] + "-" + charsequences[1] + "-" + charsequences[2]);
	}

	private void initValue() {
		runGainBackgroundInfoTask();
	}

	private void runGainBackgroundInfoTask() {
		// The null check stops a second fetch while one is running; the reply handler clears the
		// field.
		if (mGainBackgroundInfoTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mGainBackgroundInfoTask = new GainBackgroundInfoTask(mContext, mHandler);
			mGainBackgroundInfoTask.execute();
		}
	}

	private void runmGainAllMyBackImgTask() {
		if (mGainAllMyBackImgTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mGainAllMyBackImgTask = new GainAllMyBackImgTask(mContext, mHandler);
			mGainAllMyBackImgTask.execute();
		}
	}

	private void runSetStoreBackImgTask() {
		if (mSetStoreBackImgTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			// The adapter's chosen id is sent as a string.
			String Id = mBgAdapter.getChooseId() + "";
			mSetStoreBackImgTask = new SetStoreBackImgTask(mContext, mHandler);
			mSetStoreBackImgTask.execute(Id);
		}
	}

	private void runAddLocalImageTask(String url) {
		// Only one add task runs at a time; later URLs wait in pendingAddUrls.
		if (mAddLocalImageTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mAddLocalImageTask = new AddLocalImageTask(mContext, mHandler);
			mAddLocalImageTask.execute(url);
		} else {
			pendingAddUrls.add(url);
		}
	}

	protected void stopAllTask() {
		if (mGainBackgroundInfoTask != null) {
			mGainBackgroundInfoTask.cancel(true);
			mGainBackgroundInfoTask = null;
		}
		if (mSaveBackgroundInfoTask != null) {
			mSaveBackgroundInfoTask.cancel(true);
			mSaveBackgroundInfoTask = null;
		}
		if (mGainAllMyBackImgTask != null) {
			mGainAllMyBackImgTask.cancel(true);
			mGainAllMyBackImgTask = null;
		}
		if (mAddLocalImageTask != null) {
			mAddLocalImageTask.cancel(true);
			mAddLocalImageTask = null;
			// Queued URLs are dropped only together with a running add task.
			pendingAddUrls.clear();
		}
	}

	protected void setStoreInfo(JSONObject storeInfo) {
		try {
			// Each field is read in order, so a missing key stops the fill at that point and
			// leaves later fields unset.
			mShopId = storeInfo.getInt("Id");
			etShopname.setText(storeInfo.getString("StoreName"));
			mProvince = storeInfo.getString("storeProvice");
			mCity = storeInfo.getString("storeShi");
			mCounty = storeInfo.getString("storeArea");
			// The address is shown only when the county is non-empty; otherwise the field is
			// blanked.
			if (!TextUtils.isEmpty(mCounty)) {
				String address = mProvince + "-" + mCity + "-" + mCounty;
				etShopAddress.setText(address);
			} else {
				etShopAddress.setText("");
			}

			etShopNotice.setText(storeInfo.getString("Gonggao"));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	protected void refreshPersonalImage(JSONArray picJsonArray) {
		backImgList.clear();
		for (int i = 0; i < picJsonArray.length(); i++) {
			try {
				JSONObject json = picJsonArray.getJSONObject(i);
				String id = json.getString("ID");
				// ImgUrl is relative and gets Contents.PIC_URL_HTTP in front; a malformed entry is
				// skipped, not fatal.
				String path = Contents.PIC_URL_HTTP + json.getString("ImgUrl");
				StoreBackImag item = new StoreBackImag();
				item.id = id;
				item.url = path;
				backImgList.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void AddPersonalImageTask(String value) {
		try {
			JSONObject json = new JSONObject(value).getJSONObject("Data");
			String id = json.getString("ID");
			String path = Contents.PIC_URL_HTTP + json.getString("ImgUrl");
			StoreBackImag item = new StoreBackImag();
			item.id = id;
			item.url = path;
			// With two or more items the last is replaced: 3 items stay 3. With 0 or 1 items the
			// new one is appended: 1 becomes 2.
			if (backImgList.size() > 1) {
				backImgList.remove(backImgList.size() - 1);
			}
			backImgList.add(item);

			mBgAdapter.updateData(backImgList);
			mBgAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	protected void updateLocalShopInfo() {
		// Rewrites only storeName in the cached "myshop" JSON; if the cached value does not parse,
		// neither the name nor the flag is written.
		String myshopInfo = SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop");
		try {
			JSONObject myshopJson = new JSONObject(myshopInfo);
			myshopJson.put("storeName", storeName);
			SharedPreferencesUtil.getInstance(mContext).putStringValue("myshop", myshopJson.toString());
			// 通知shopactivit是否需要刷新本地信息 需要 刷新
			SharedPreferencesUtil.getInstance(mContext).putBooleanValue("NeedRefreshShop", true);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

	}

	/**
	 * Keeps entries whose StoreId is "0"; j always equals the next index, so put(j, …) appends.
	 */
	protected JSONArray serverlBookMarks(JSONArray listboBookMarks) {
		JSONArray mbookMarks = new JSONArray();
		int j = 0;
		for (int i = 0; i < listboBookMarks.length(); i++) {
			try {
				JSONObject json = (JSONObject) listboBookMarks.get(i);
				if (json.getString("StoreId").equals("0")) {
					mbookMarks.put(j, json);
					j++;
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
		return mbookMarks;

	}

	protected JSONArray localBookMarks(JSONArray listboBookMarks) {
		JSONArray mbookMarks = new JSONArray();
		int j = 0;
		for (int i = 0; i < listboBookMarks.length(); i++) {
			try {
				JSONObject json = (JSONObject) listboBookMarks.get(i);
				if (!json.getString("StoreId").equals("0")) {
					// The objects are changed in place, so the same objects inside ListboBookMarks
					// gain labelname, labeltype and editable too.
					json.put("labelname", json.getString("BookName"));
					json.put("labeltype", 0);
					json.put("editable", false);
					mbookMarks.put(j, json);
					j++;
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
		return mbookMarks;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tasks are cancelled after the superclass call; the uploader is released only if a batch
		// is still open.
		stopAllTask();
		if (uploadImagesUtils != null) {
			releaseUploadImagesUtils();
		}
	}

	private void initView() {
		// Both label adapters and the background adapter start on empty arrays and are filled by
		// the what 254 and what 2300 replies.
		setToolBar2("装修店铺");
		gv_shopbg = (GridView) findViewById(R.id.gv_shopbg);
		etShopname = (EditText) findViewById(R.id.et_shopname);
		etShopAddress = (EditText) findViewById(R.id.et_shopaddress);
		// 选择地市
		etShopAddress.setInputType(InputType.TYPE_NULL);
		etShopNotice = (EditText) findViewById(R.id.et_shopnotice);
		etMylabel = (EditText) findViewById(R.id.et_personalitylabel);
		tvEditLabel = (TextView) findViewById(R.id.tv_editlabel);
		btnPaste = (Button) findViewById(R.id.btn_pastelabel);
		btnSave = (Button) findViewById(R.id.btn_save_editshop);
		gvMylabel = (GridView) findViewById(R.id.gv_mylabel);
		gvServerlabel = (GridView) findViewById(R.id.gv_serverlabel);

		tvEditLabel.setOnClickListener(this);
		btnPaste.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		mBgAdapter = new EditShopBgAdapter(mContext, ListBackgroundImgs);
		gv_shopbg.setAdapter(mBgAdapter);

		myLabelAdapter = new MyLabelAdapter(mContext, myLabeljsonarray);
		serverlabelAdataper = new ServerLabelAdapter(mContext, ListboBookMarks);
		gvMylabel.setAdapter(myLabelAdapter);
		gvServerlabel.setAdapter(serverlabelAdataper);

		myLabelAdapter.notifyDataSetChanged();
		serverlabelAdataper.notifyDataSetChanged();
	}

	public void putSelectSystemLabel(String labelname) {
		// Delegates straight to myLabelAdapter, so it needs initView to have run first.
		myLabelAdapter.addNewLabel(labelname);
	}

	/**
	 * One-button message dialog, used here for both the label limit and the duplicate label.
	 */
	private void showDialogOverFlowTip(int strid) {
		final CommonDialog mDialog = new CommonDialog(this);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(strid));
		mDialog.setButtonNum(1);
		mDialog.setPositiveBtnBg(R.drawable.bg_btn_login_red);
		mDialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pastelabel:
			myLabeljsonarray = myLabelAdapter.getJsonLabels();
			// At most four labels: with four already present, the tip shows and the typed text
			// stays in the field.
			if (myLabeljsonarray.length() >= 4) {
				showDialogOverFlowTip(R.string.mylabeloverflow);
				return;
			}
			String customlabel = etMylabel.getText().toString();
			if (customlabel != null && !customlabel.equals("")) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("labelname", customlabel);
					jo.put("labeltype", 0);
					jo.put("editable", myLabelAdapter.getEditableState());
					for (int i = 0; i < myLabeljsonarray.length(); i++) {
						// Duplicates are matched exactly, so case or spacing differences count as
						// new labels.
						if (myLabeljsonarray.getJSONObject(i).getString("labelname").equals(customlabel)) {
							showDialogOverFlowTip(R.string.mylabelduplicate);
							return;
						}
					}
					myLabeljsonarray.put(jo);
					myLabelAdapter.notifyDataSetChanged();
					etMylabel.setText("");
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
			break;

		case R.id.tv_editlabel:
			// The label text itself holds the mode: "edit" opens editing and "finish" closes it.
			if (tvEditLabel.getText().equals(getString(R.string.editlabel))) {
				myLabelAdapter.openEditMyLabel();
				tvEditLabel.setText(getString(R.string.finishlabel));
			} else {
				myLabelAdapter.closeEditMyLabel();
				tvEditLabel.setText(getString(R.string.editlabel));
			}
			break;
		case R.id.btn_save_editshop:
			runSaveBackgroundInfoTask();
			break;
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		}
	}

	private void releaseUploadImagesUtils() {
		uploadImagesUtils.clean();
		uploadImagesUtils = null;

	}

	protected void onFinishUploadImagesPatch(String failString) {

		// failString is not read; only whether any image succeeded in this batch matters.
		String json = addNewPicJArray.toString();
		Log.d("fish", "json : " + json);
		if (addNewPicJArray.length() != 0) {
			addNewPicJArray = null;
			addNewPicJArray = new JSONArray();
		} else {
			LoadingDialog.dismissProgressDialog();
			// 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(mContext, getString(R.string.common_network_timeout), 0).show();
		}
	}

	private void runSaveBackgroundInfoTask() {
		// The null check blocks a second save while one is pending.
		if (mSaveBackgroundInfoTask == null) {
			// 按顺序传进去 背景图编号 标签编号
			String backgroundImgId = mBgAdapter.getChooseId() + "";

			myLabeljsonarray = myLabelAdapter.getJsonLabels();
			String bookMarkName = "";
			if (myLabeljsonarray.length() != 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < myLabeljsonarray.length(); i++) {
					try {
						String bookmark = myLabeljsonarray.getJSONObject(i).getString("labelname");
						sb.append(bookmark).append("|");
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
					}
				}
				// Drops the trailing separator: labels "a" and "b" build "a|b|" and send "a|b".
				bookMarkName = sb.substring(0, sb.length() - 1).toString();
			}
			storeName = etShopname.getText().toString().trim();
			// Name and notice are checked after the labels are built; the progress dialog appears
			// only once both checks pass.
			if (TextUtils.isEmpty(storeName)) {
				Toast.makeText(mContext, getString(R.string.shop_name_not_null), Toast.LENGTH_SHORT).show();
				return;
			}
			String stroeGongGao = etShopNotice.getText().toString().trim();
			if (TextUtils.isEmpty(stroeGongGao)) {
				Toast.makeText(mContext, getString(R.string.shop_notice_not_null), Toast.LENGTH_SHORT).show();
				return;
			}
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mSaveBackgroundInfoTask = new SaveBackgroundInfoTask(mContext, mHandler);
			mSaveBackgroundInfoTask.execute(backgroundImgId, bookMarkName, storeName, stroeGongGao, mProvince, mCity,
					mCounty);
		}
	}

	@Override
	public void onBackPressed() {
		// Tasks are cancelled before finishing so that no reply reaches the handler of a closed
		// screen.
		stopAllTask();
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		super.onBackPressed();
	}
}
