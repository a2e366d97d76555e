/*
 * Collects a refund request form, uploads any selected images first, then sends the form as JSON
 * through ApplyDrawbackTask. Tapping submit checks Wi-Fi, then either starts one UploadImagesTask
 * per selected image path or submits at once with an empty picture list. Each upload's
 * onPostExecute increments the shared executeCount and appends the returned URL plus "|" to the
 * shared buffer. When the count reaches the number of images, the trailing separator is dropped
 * and onSubmitRefund runs. The submit task reports back through handler: message 295 is parsed by
 * onJsonProcessing, and mDrawbackTask is cleared after every message.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.ChoiseAreaDialog;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.image.select.BaseSelectActivity;
import com.teldelix.task.ApplyDrawbackTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.BitmapUtils;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.SignCookie;
import com.teldelix.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ActRefund extends BaseSelectActivity {

	/**
	 * A non-null value means a submission is in flight; onSubmitRefund does nothing while it is
	 * set, and stopAllTask resets it.
	 */
	private ApplyDrawbackTask mDrawbackTask = null;

	private EditText editBankCard;
	private EditText editOdd;
	private EditText editPhone;
	private EditText editReasons;
	private EditText editUser;
	private EditText editPay;
	private EditText editExpressno;

	private LinearLayout mBackBtn;
	private TextView mTopTitle;
	private Button mRefundAddress;

	private Button mSubmitBtn;
	private JSONObject orders;

	/**
	 * The area chosen in ChoiseAreaDialog stays empty until the user confirms a full selection.
	 * All three parts must be non-empty for a submission to be sent.
	 */
	private String provice = "";
	private String city = "";
	private String county = "";

	String camera_file = "";

	/**
	 * Receives results from ApplyDrawbackTask. what 0 shows a timeout toast, and what 295 carries
	 * the server's reply as JSON text. The finally block clears the submit task in every case, so
	 * another submission can start afterwards.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout), 0)
							.show();
					break;
				case 295:
					JSONObject object = new JSONObject(msg.obj.toString());
					onJsonProcessing(object);
					break;
				}
			} catch (Exception e) {
				stopAllTask();
			} finally {
				stopAllTask();
			}
		};
	};

	/**
	 * Counts the upload tasks finished in the current batch; comparing it with the batch size
	 * detects the last one. onUploadImages resets it.
	 */
	private int executeCount = 0;
	/**
	 * Collects uploaded image URLs, each followed by "|". For example, two successes give "a|b|",
	 * which is trimmed to "a|b" before submission.
	 */
	private StringBuffer buffer = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.layout_refund, TypefaceHelper.FONT_NORMAL));
		mContext = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initSelect((GridView) findViewById(R.id.select_grid));
		mRefundAddress = (Button) findViewById(R.id.bank_regional);
		mRefundAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog opens on the previously chosen area, so picking again starts from the
				// last values.
				final ChoiseAreaDialog mDialog = new ChoiseAreaDialog(
						mContext, provice, city, county,true);
				mDialog.setCancelBtnListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mDialog != null) {
							mDialog.cancel();
						}
					}
				});

				mDialog.setOkBtnListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only a complete province/city/county choice is stored and the dialog
						// closed; otherwise the dialog stays open and a hint toast is shown.
						if (mDialog.isFullArea()) {
							provice = mDialog.getProvince();
							city = mDialog.getCity();
							county = mDialog.getCounty();
							// The button label shows the three parts joined by single spaces, e.g.
							// "P C D".
							String area = provice;
							area +=" "+city;
							area +=" "+county;
							mRefundAddress.setText(area);
							if (mDialog != null) {
								mDialog.cancel();
							}
						} else {
							Toast.makeText(mContext,
									getString(R.string.choise_full_area),
									Toast.LENGTH_LONG).show();
						}
					}
				});
				mDialog.show();
			}
		});
		initTitleBar();
	}

	private void initTitleBar() {

		editReasons = (EditText) findViewById(R.id.reasons);
		editOdd = (EditText) findViewById(R.id.commodity_odd);
		editPhone = (EditText) findViewById(R.id.user_phone);
		editUser = (EditText) findViewById(R.id.user_name);
		editBankCard = (EditText) findViewById(R.id.bank_card);
		editPay = (EditText) findViewById(R.id.pay_info);
		editExpressno = (EditText) findViewById(R.id.expressno);

		mTopTitle = (TextView) findViewById(R.id.tv_top_title);
		mBackBtn = (LinearLayout) findViewById(R.id.ll_back);
		mBackBtn.setVisibility(View.VISIBLE);
		mTopTitle.setVisibility(View.VISIBLE);
		mTopTitle.setText(getString(R.string.arefund_btn));
		mBackBtn.setOnClickListener(this);
		this.initView();
		// The order arrives as a JSON string extra. If it is missing or malformed, or a key is
		// absent, the exception is swallowed and the order number and phone fields stay empty for
		// manual entry.
		try {

			String json = getIntent().getStringExtra("weidain_xml");
			orders = new JSONObject(json);
			if (orders != null) {
				editOdd.setText(orders.getString("orderNo"));
				editPhone.setText(orders.getString("phoneNumber"));
			}

		} catch (Exception e) {

		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mSubmitBtn = (Button) findViewById(R.id.submit_btn);
		mSubmitBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit_btn:
			Log.e("onClick", "mItems================"+mItems);
			// Submission needs an active Wi-Fi connection; otherwise only a timeout toast appears.
			if (HttpUtil.isWiFiActive(this)) {
				LoadingDialog.showProgressDialog(this);
				// With selected images, they are uploaded first and the last upload callback
				// submits; with none, the form is submitted with an empty picture string.
				if(mItems != null && mItems.size() > 0) {
					onUploadImages(mItems);
				}else {
					onSubmitRefund("");
				}
			
			} else {
				UiUtils.ToastMessage(mContext,
						mContext.getString(R.string.common_network_timeout));
			}

			break;

		case R.id.ll_back:
			finishWithAnim();
			break;
		}
	}

	/**
	 * Starts one task per path in reverse index order. All tasks share the failure list, the
	 * buffer and executeCount, so the batch completes when executeCount equals size, whatever
	 * order the tasks finish in.
	 */
	private void onUploadImages(List<String> mItems) {
		int size = mItems.size();
		executeCount = 0;
		buffer.setLength(0);
		List<String> strings = new ArrayList<String>();
		for (int i = size-1; i >= 0; i--) {
			String path = mItems.get(i);
			new UploadImagesTask(strings, i, path,size).execute();
		}
	
	}

	/**
	 * 提交退货申请
	 * @param fileList
	 */
	private void onSubmitRefund(String fileList) {

		// Guards against a second submission while one is pending.
		if (mDrawbackTask == null) {
			LoadingDialog.showProgressDialog(this, handler);
			mDrawbackTask = new ApplyDrawbackTask(this, handler);
			
			String odd = editOdd.getText().toString().trim();
			String phone = editPhone.getText().toString().trim();
			String user = editUser.getText().toString().trim();
			String card = editBankCard.getText().toString().trim();
			String pay = editPay.getText().toString().trim();
			String expressno = editExpressno.getText().toString().trim();
			String reasons = editReasons.getText().toString().trim();

			// Every text field and all three area parts must be non-empty. If not, the task is
			// discarded and the dialog closed so the user can fix the form and retry.
			if (!TextUtils.isEmpty(provice) && !TextUtils.isEmpty(city)
					&& !TextUtils.isEmpty(county) && !TextUtils.isEmpty(pay)
					&& !TextUtils.isEmpty(card) && !TextUtils.isEmpty(user)
					&& !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(odd)
					&& !TextUtils.isEmpty(expressno)
					&& !TextUtils.isEmpty(reasons)) {

				JSONObject json;
				try {
					json = new JSONObject();
					json.put("orderno", odd);
					json.put("mobile", phone);
					json.put("username", user); // 用户名
					json.put("bankname", card); // 收款行（银行名称）
					json.put("bank_branch", pay); // 开户行
					json.put("province", provice);
					json.put("city", city);
					json.put("area", county);
					json.put("expressno", expressno);
					/**商品图片**/
					json.put("goodsPic", fileList);
					json.put("drawback_reason", reasons);
					// The whole request is passed to the task as a single JSON string parameter.
					String[] params = { json.toString() };
					mDrawbackTask.execute(params);
				} catch (JSONException e) {
					Log.e("JSONException", 
						"JSONException"+e.getMessage());
					e.printStackTrace();
				}
			} else {
				UiUtils.ToastMessage(this, "未填写完整");
				LoadingDialog.dismissProgressDialog();
				mDrawbackTask = null;
			}
		}

	}

	/**
	 * 处理 Activity 返回的数据
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 8 with RESULT_OK delivers the chosen image paths; they replace mItems and
		// are added to the grid adapter.
		if (requestCode == 8
				&& resultCode == RESULT_OK) {

			// 获取返回的图片列表
			mItems = data.getStringArrayListExtra("select_result");
			mAdapter.add(mItems);
			StringBuilder sb = new StringBuilder();
			for (String p : mItems) {
				sb.append(p);
				sb.append("\n");
			}
			Log.e("onActivityResult", "StringBuilder===  "+sb.toString());
		}

	}

	/**
	 * 提交退货申请, Json数据解析 <br>
	 *
	 * @param obj
	 */
	private void onJsonProcessing(JSONObject obj) {

		String resultcode;
		try {
			resultcode = obj.getString("ResultCode");
			String message = obj.getString("Message");
			// "1000" means success: the stored temporary image preference is removed, the server
			// message shown and the screen closed. Any other code shows the message with the code
			// appended.
			if (TextUtils.equals(resultcode, "1000")) {
				SignCookie
						.removeSharedPreferences(mContext, "pref_temp_images");
				UiUtils.ToastMessage(mContext, message);
				finishWithAnim();

			} else {
				UiUtils.ToastMessage(mContext, message + resultcode);

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	/**
	 * 取消退货申请任务
	 */
	private void stopAllTask() {
		// Only the submit task is cancelled and forgotten here; upload tasks are not held in any
		// field.
		if (mDrawbackTask != null) {
			mDrawbackTask.cancel(true);
			mDrawbackTask = null;

		}
	}

	/**
	 * Uploads one image and reports into the activity's shared batch state. i is the adapter
	 * position removed if this upload fails.
	 */
	public class UploadImagesTask extends AsyncTask<Void, Void, String> {

		private String fileName;

		private List<String> strings;
		private int i;
		private String path;
		private int size;

		public UploadImagesTask(List<String> strings, int i, String path,
				int size) {
			super();
			this.strings = strings;
			this.i = i;
			this.path = path;
			this.size = size;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The file name is everything after the last "/". A path without a slash gives the
			// whole path, since lastIndexOf returns -1.
			fileName = path.substring(path.lastIndexOf("/") + 1, path.length());

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// Every finished task is counted, success or failure, so the batch still completes
			// when some uploads fail.
			executeCount++;
			Log.i("uploadImages", "result==========：" + result);

			// A null or empty result means nothing was uploaded, so the path is recorded as failed
			// and removed from the grid.
			if (TextUtils.isEmpty(result)) {
				strings.add(path);
				mAdapter.remove(i);
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					// The server signals success with status "1" and returns the stored file's URL
					// in "path".
					if (jo.getString("status").equals("1")) {
						Log.i("uploadImages",
								"=========================上传文件成功");
						String url = jo.getString("path");
						buffer.append(url + "|");
					} else {
						strings.add(path);
						mAdapter.remove(i);
						Log.i("uploadImages",
								"=========================上传文件失败");
					}
				} catch (Exception e) {
					UiUtils.ToastMessage(ActRefund.this,
							getString(R.string.common_network_timeout));
				}
			}
			// The last task to finish dismisses the dialog and submits; failed images are only
			// logged.
			if (executeCount == size) {
				LoadingDialog.dismissProgressDialog();
				int failCount = strings.size();
				if (failCount > 0) {
					Log.e("uploadImages", "=====================有"
							+ failCount + "张图片未上传完成。");
				}
				// 去掉末尾的分隔符
				String sb = buffer.length() > 0
						? buffer.deleteCharAt(buffer.length() - 1).toString()
						: "";
				// If every upload failed, the buffer is empty and an empty picture string is
				// submitted.
				onSubmitRefund(sb);
			}

		}


		@Override
		protected String doInBackground(Void... params) {
			// Stays null when the file can't be decoded or any step throws; onPostExecute treats
			// that as a failed upload.
			String result = null;
			try {
				// 压缩文件上传
				Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFilePath(path);
				if(bitmap != null) {
					Bitmap comp = BitmapUtils.compressImage(bitmap);
					byte[] bytes = BitmapUtils.Bitmap2Bytes(comp);
					HashMap<String, Object> map = new HashMap<String, Object>();

					Log.i("uploadImages", "thumPath==========：" + path);
					Log.i("uploadImages", "bytes==========：" + bytes);
					Log.i("uploadImages", "bitmap==========：" + bitmap);

					// 创建缩略图
					map.put("isThumbnail", "1");
					// 图片所用容器
					map.put("imgtype", "12");

					// 上传照片
					result = HttpUtil.getHttpUpload(
							"/common/VPFileUpload.ashx",
							map, fileName, bytes);
				}
					
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			return result;
		}
	}

}
