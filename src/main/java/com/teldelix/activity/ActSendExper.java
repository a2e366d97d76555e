/*
 * Collects and submits a user's usage review of one product: the product's JSON and id arrive in
 * the launching Intent, its image and name are shown, and the category id from that JSON is used
 * to fetch selectable tags. The user picks tags, a star rating, text and optional images. On
 * submit, any images are uploaded first; their returned paths are gathered in a shared buffer, and
 * the `handler` then calls `submitExper` to run `AddFaqTask`. The same `handler` receives the tag
 * list, the upload completion, the submit result and cancel requests, and it also clears the task
 * fields that guard against starting a duplicate request.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.image.select.BaseSelectActivity;
import com.teldelix.task.AddFaqTask;
import com.teldelix.task.GetTagsTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.MultiLineRadioGroup;
import com.teldelix.ui.widget.RatingBarView;
import com.teldelix.util.UploadImagesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评价
 */
@SuppressLint("HandlerLeak")
public class ActSendExper extends BaseSelectActivity implements
		MultiLineRadioGroup.OnCheckedChangedListener, AdapterView.OnItemLongClickListener {

	private AddFaqTask mAddFaqTask;
	private JSONObject mProductJson;
	private RatingBarView mRatingBar;

	private EditText mContentEdit;
	private Button mSubmitBtn;

	private String mProductId;
	private GetTagsTask mLabelsTask;
	private MultiLineRadioGroup mCallingGroup;
	/**
	 * Each entry has the form "tagsName,id", built in onJsonProcessing and split again in
	 * onItemChecked.
	 */
	private List<String> labels = new ArrayList<String>();
	/**
	 * Zero means the user has not rated yet, and onSubmitData refuses to submit with it.
	 */
	private int mRatingScore = 0;
	/**
	 * Comma-joined ids of the checked tags, for example "3,7", or null when none are checked.
	 */
	private String mSelectLabels;
	private CheckBox mIsYoumake;
	/**
	 * Sent as the last submit parameter: 1 when the checkbox is checked and 2 when it is not.
	 */
	private int isYoumake = 2;
	private String CateId;
	private GridView mSelectGrid;
	private UploadImagesUtils uploadImagesUtils;

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the adapter inherited from the base class, so the image grid reflects mItems
		// when the activity returns to the foreground.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.layout_sendexper, TypefaceHelper.FONT_NORMAL));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setToolBar("使用心得");
		Intent intent = getIntent();
		// All view setup, including the tag request in initView, runs only when an Intent is
		// present.
		if (intent != null) {
			mIsYoumake = (CheckBox) findViewById(R.id.is_youmake);
			mIsYoumake
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								isYoumake = 1;
							} else {
								isYoumake = 2;
							}
						}
					});
			mSelectGrid = (GridView) findViewById(R.id.select_grid);
			mSelectGrid.setOnItemLongClickListener(this);
			initSelect(mSelectGrid);
			String productJson = intent.getStringExtra("preview");
			mProductId = intent.getStringExtra("id");
			try {
				mProductJson = new JSONObject(productJson);
				String imgUrl = mProductJson.getString("Image_300_300");
				// CateId must be read before initView runs, because getProductLabels sends it as
				// the task parameter. If the JSON fails to parse, CateId stays null and is sent
				// that way.
				CateId = mProductJson.getString("CateId");
				mImageLoader.displayImage(imgUrl,
						(ImageView) findViewById(R.id.product_image));
				((TextView) findViewById(R.id.product_name)).setText(mProductJson
						.getString("ProductName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initView();
		}
	}

	private void initView() {
		mRatingBar = (RatingBarView) findViewById(R.id.rating_bar);
		mContentEdit = (EditText) findViewById(R.id.exper_content);
		// Caps the review text at 500 characters.
		mContentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				500) });
		mSubmitBtn = (Button) findViewById(R.id.submit);
		// Clicks are routed to onClick in this class, which starts onSubmitData for the submit
		// button.
		mSubmitBtn.setOnClickListener(this);
		mCallingGroup = (MultiLineRadioGroup) findViewById(R.id.calling);
		mCallingGroup.setOnCheckChangedListener(this);
		getProductLabels();
		mRatingBar.setmClickable(true);
		mRatingBar.setOnRatingListener(new RatingBarView.OnRatingListener() {

			@Override
			public void onRating(Object bindObject, int ratingScore) {
				mRatingScore = ratingScore;
			}
		});
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit:
			onSubmitData();
			break;
		default:
			break;
		}
	}

	private void onSubmitData() {
		String content = mContentEdit.getText().toString().trim();
		// The checks run in a fixed order: tags first, then non-empty trimmed text, then a rating
		// above zero. Only the first failing check shows a toast.
		if (TextUtils.isEmpty(mSelectLabels)) {
			showToast("请选择一个标签！");
		} else if (TextUtils.isEmpty(content)) {
			showToast("请输入心得内容！");
		} else {
			if (mRatingScore > 0) {
				// When images are selected, the submit is deferred. It continues from handler
				// message 303 after all uploads finish, or from the failure dialog.
				if (mItems.size() > 0) {// 先上传图片
					LoadingDialog.showProgressDialog(this);
					onUploadImages(mItems, content);
				} else {
					submitExper("");
				}
			} else {
				showToast("评价等级需大于零！");
			}
		}
	}

	private void onUploadImages(List<String> mItems, final String content) {
		uploadImagesUtils = new UploadImagesUtils(this, handler, mItems,
				new UploadImagesUtils.UploadImageListener() {

					@Override
					public void onUploadSuccess(int i, String result) {
						try {
							JSONObject object = new JSONObject(result);
							if (object.getString("status").equals("1")) {
								Log.i("uploadImages",
										"=========================上传文件成功");
								String path = object.getString("path");
								// Every successful upload appends its path followed by a comma;
								// onFinishUploadImagesPatch strips the final comma.
								buffer.append(path + ",");
							} else {
								onUploadFail(i, result);
							}
						} catch (JSONException e) {
							onUploadImagesFail(e.getMessage());
							Log.i("uploadImages",
									"=========================上传文件失败："
											+ "  " + e.getMessage());
							showToast("上传结束获取地址解析错误！");
						}
					}

					@Override
					public void onUploadFail(int i, String result) {
						Log.i("uploadImages", "=========================上传文件失败");
						onUploadImagesFail(result);
					}
				});
		uploadImagesUtils.beginUploadImages();
	}

	/**
	 * Lets the user publish without images. Choosing publish submits an empty image string and
	 * resets the path buffer, so partial paths are not reused.
	 */
	private void onUploadImagesFail(String ex) {
		new AlertDialog.Builder(this)
				.setMessage("上传图片失败，是否继续发布心得？")
				.setNegativeButton("发布",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								submitExper("");
								buffer = new StringBuffer();
							}
						})
				.setNeutralButton("放弃", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();

	}

	int executeCount = 0;
	StringBuffer buffer = new StringBuffer();

	protected void onFinishUploadImagesPatch() {
		// Removes the trailing comma, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg". A fresh buffer then
		// replaces this one for the next upload round.
		String str = buffer.deleteCharAt(buffer.length() - 1).toString();
		Log.i("uploadImages", "=========================上传文件完成，开始发布：  "
				+ str);
		submitExper(str);
		buffer = null;
		buffer = new StringBuffer();
	}

	public void submitExper(String images) {
		// A non-null mAddFaqTask means a submission is still pending, so a second tap only
		// dismisses the progress dialog. The handler nulls the field once a result arrives.
		if (mAddFaqTask == null) {
			LoadingDialog.showProgressDialog(this, handler);
			String content = mContentEdit.getText().toString().trim();
			mAddFaqTask = new AddFaqTask(this, handler);
			// Parameter order: product id, tag ids, image paths, text, rating and the checkbox
			// flag.
			String[] params = new String[] { mProductId, mSelectLabels, images,
					content, String.valueOf(mRatingScore),
					String.valueOf(isYoumake) };
			mAddFaqTask.execute(params);
		} else {
			LoadingDialog.dismissProgressDialog();
		}
	}

	@Override
	public void onItemChecked(MultiLineRadioGroup group, int checkedId, boolean isChecked) {
		// Each checked value is "name,id". The first token (the name) is skipped and the second
		// token is kept; for example, "Good,3" and "Cheap,7" give "3,7".
		List<String> labs = group.getCheckedValues2();
		if (labs != null && labs.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String lab : labs) {
				StringTokenizer tokenizer = new StringTokenizer(lab, ",");
				tokenizer.nextToken();
				String str = tokenizer.nextToken();
				sb.append(str).append(",");
			}
			// Drops the final comma added by the loop.
			String newString = sb.substring(0, sb.length() - 1);
			mSelectLabels = newString;
			Log.e("MultiLineRadioGroup", "SelectLabels：  " + mSelectLabels);
		} else {
			mSelectLabels = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 8) {
			if (resultCode == RESULT_OK) {
				// Only request code 8 with RESULT_OK is handled here. The returned list replaces
				// mItems and is passed to the grid adapter.
				mItems = data.getStringArrayListExtra("select_result");
				mAdapter.add(mItems);
				StringBuilder sb = new StringBuilder();
				for (String p : mItems) {
					sb.append(p).append("\n");
				}
				Log.e("onActivityResult", "StringBuilder===  " + sb.toString());
			}
		}
	}

	private void getProductLabels() {
		// Starts the tag request only when none is running; onJsonProcessing clears the field when
		// the reply arrives.
		if (mLabelsTask == null) {
			LoadingDialog.showProgressDialog(this, handler);
			mLabelsTask = new GetTagsTask(this, handler);
			String[] params = new String[] { CateId };
			mLabelsTask.execute(params);
		} else {
			LoadingDialog.dismissProgressDialog();
		}
	}

	/**
	 * Processes results from the tasks and the upload helper on the main thread, keyed by
	 * msg.what.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:// 网络超时
					showToast(getString(R.string.common_network_timeout));
					break;
				case 155:// 停止所有任务
					LoadingDialog.dismissProgressDialog();
					stopAllTask();
					break;
				case 303:// 上传图片成功
					uploadImagesUtils.clean();
					uploadImagesUtils = null;
					Log.i("uploadImages", "=========================上传文件成功：  "
							+ (String) msg.obj);
					onFinishUploadImagesPatch();
					break;
				case 2286:// 标签数据返回
					String s = msg.obj.toString();
					onJsonProcessing(s);
					break;
				case 2287:// 提交心得结果返回
					String result = msg.obj.toString();
					onAddFAQProcessing(result);
					break;
				}

			} catch (Exception e) {
				// Any exception thrown while handling a message, including one from a null
				// msg.obj, becomes a toast instead of stopping the activity.
				showToast(getString(R.string.common_network_timeout) + e.getMessage());
			} finally {
				// The loading dialog is dismissed after every message, whatever its code.
				LoadingDialog.dismissProgressDialog();
			}
		}

		// A ResultCode of "1000" shows the server message and closes the activity; any other code
		// shows the message with the code appended. The task is cancelled and nulled on every
		// path, so submitExper can run again after a failure.
		private void onAddFAQProcessing(String s) {
			if (!TextUtils.isEmpty(s)) {
				try {
					JSONObject object = new JSONObject(s);
					String code = object.getString("ResultCode");
					String message = object.getString("Message");
					if (TextUtils.equals(code, "1000")) {
						showToast(message);
						finishWithAnim();
					} else {
						showToast(message + " " + code);
					}
				} catch (JSONException e) {
					showToast("提交评价失败！");
				} finally {
					if (mAddFaqTask != null) {
						mAddFaqTask.cancel(true);
						mAddFaqTask = null;
					}
				}
			} else {
				showToast("提交评价失败！");
				if (mAddFaqTask != null) {
					mAddFaqTask.cancel(true);
					mAddFaqTask = null;
				}
			}
		}

		// Tags are added only when ResultCode is "1000"; an empty reply is ignored. The labels
		// list is appended to and never cleared, so the entries from each reply are added to the
		// radio group.
		private void onJsonProcessing(String s) {
			if (!TextUtils.isEmpty(s)) {
				try {
					JSONObject object = new JSONObject(s);
					String code = object.getString("ResultCode");
					if (TextUtils.equals(code, "1000")) {
						JSONArray array = object.getJSONArray("Data");
						int length = array.length();
						for (int i = 0; i < length; i++) {
							JSONObject item = array.getJSONObject(i);
							String name = item.getString("tagsName");
							String labelid = item.getString("id");
							labels.add(name + "," + labelid);
						}
						mCallingGroup.addAll(labels);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Releases the task reference even when parsing fails.
					if (mLabelsTask != null) {
						mLabelsTask.cancel(true);
						mLabelsTask = null;
					}
				}
			}
		}

		// Cancels and clears both network tasks, which also reopens both request guards.
		private void stopAllTask() {
			if (mLabelsTask != null) {
				mLabelsTask.cancel(true);
				mLabelsTask = null;
			}
			if (mAddFaqTask != null) {
				mAddFaqTask.cancel(true);
				mAddFaqTask = null;
			}
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Asks for confirmation before remove(position) drops that image from the selection.
		new AlertDialog.Builder(this)
				.setMessage("确定要删除该文件吗？")
				.setNegativeButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						remove(position);
					}
				})
				.setNeutralButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
