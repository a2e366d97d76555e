/*
 * Shows a task's details as a web page loaded from the "H5TaskUrl" extra, inside a
 * JavaScript-enabled WebView with DOM storage and an app cache. Links whose address starts with a
 * fixed task-info prefix are diverted to ActGoodsDetail, while every other link loads in the same
 * view. The claim button starts a TaskGetTask for the "taskId" extra. mHandler dismisses the
 * loading dialog and routes code 273 to refreshTaskGet, or reports a timeout for code 0 or any
 * exception.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.TaskGetTask;
import com.teldelix.typeface.TypefaceHelper;

import org.json.JSONObject;

/**
 * Web version of the task detail. It shows the page from the "H5TaskUrl" extra, with a claim
 * button whose successful reply moves on to SalesActivity.
 */
@SuppressLint("HandlerLeak")
public class TaskDetailActivity2 extends BaseActivity {
	private static final String TAG = "TaskDetailActivity";
	private Button btn_get_task;
	private LinearLayout ll_back;
	private TextView tv_top_title;
	private TaskGetTask taskGetTask = null;
	private Context mContext;
	private WebView wv_task_detail;
	private String H5TaskUrl;
	private String taskId;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_task_detail2, TypefaceHelper.FONT_BOLD));
		// getExtras must be non-null, so the launcher has to supply at least one extra; both
		// "H5TaskUrl" and "taskId" are read from it.
		Bundle data = getIntent().getExtras();
		H5TaskUrl = data.getString("H5TaskUrl");
		taskId = data.getString("taskId");
		initTopView();
		// initView binds btn_get_task, so it has to run before initEvent attaches the click
		// listener.
		initView();
		initEvent();
	}

	@Override
	protected void initTopView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes with a slide animation, the same transition used after a successful
				// claim.
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		tv_top_title.setText(R.string.task_detail_title);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		wv_task_detail = (WebView) findViewById(R.id.wv_task_detail);
		wv_task_detail.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		wv_task_detail.getSettings().setJavaScriptEnabled(true);
		wv_task_detail.getSettings().setUseWideViewPort(true);
		wv_task_detail.getSettings().setLoadWithOverviewMode(true);
		wv_task_detail.getSettings().setSupportZoom(true);
		wv_task_detail.getSettings().setBuiltInZoomControls(true);
		wv_task_detail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://dev.taskhost.example:8079/portal/taskinfo/")) {
					Intent intent = new Intent(mContext,
							ActGoodsDetail.class);
					// The goods id is the text after the last slash. For example, a URL ending in
					// "/taskinfo/123" passes "123"; a URL ending in a slash passes an empty id.
					String id = url.substring(url.lastIndexOf("/") + 1);
					intent.putExtra("id", id);
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		// Settings are applied before loadUrl, so the first page load already uses DOM storage and
		// the cache.
		html5Config();
		wv_task_detail.loadUrl(H5TaskUrl);
		btn_get_task = (Button) findViewById(R.id.btn_get_task);
	}

	private void html5Config() {
		WebSettings webseting = wv_task_detail.getSettings();
		webseting.setDomStorageEnabled(true);// 设置可以使用localStorage
		// The cache limit is 1024 * 1024 * 8 = 8,388,608 bytes (8 MB).
		webseting.setAppCacheMaxSize(1024 * 1024 * 8);// 应用可以有缓存，并设置缓存大小
		// The cache lives in a directory private to the app, created by getDir if it does not
		// exist.
		String appCachePath = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webseting.setAppCachePath(appCachePath);// 可以读取文件缓存
		webseting.setAllowFileAccess(true);// 设置可以访问文件
		webseting.setAppCacheEnabled(true);// 设置应用开启缓存
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式,当前默认的缓存方式
	}

	private void initEvent() {
		btn_get_task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				runTaskGetTask();
			}
		});
	}

	private void runTaskGetTask() {
		// The null check lets only one claim request run at a time; the field is cleared by
		// stopTaskGetTask on its reply or on failure.
		if (taskGetTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			taskGetTask = new TaskGetTask(mContext, mHandler);
			taskGetTask.execute(taskId);
		}
	}

	private void stopTaskGetTask() {
		if (taskGetTask != null) {
			taskGetTask.cancel(true);
			taskGetTask = null;
		}
	}

	protected void stopAllTask() {
		stopTaskGetTask();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 273:
					// The task is stopped and its field cleared before the reply is parsed, so the
					// button can send a new claim if this one failed.
					stopTaskGetTask();
					refreshTaskGet(msg.obj);
					break;
				case 0:
					stopAllTask();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				stopAllTask();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * A null obj is ignored. It shows the reply's message. On a success (ResultCode "1000"; the
	 * reply has no Data) it sets NewTaskFragment.refresh, opens SalesActivity with this taskId,
	 * calls ShopFragment.setNeedRefreshMyGoods and closes this screen.
	 */
	private void refreshTaskGet(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG, "refreshTaskGet:" + jo.toString());
			Toast.makeText(mContext, jo.getString("Message"),
					Toast.LENGTH_SHORT).show();
			if (jo.getString("ResultCode").equals("1000")) {
				NewTaskFragment.refresh = true;
				Intent intent = new Intent(mContext, SalesActivity.class);
				intent.putExtra("taskId", taskId);
				mContext.startActivity(intent);
				ShopFragment.setNeedRefreshMyGoods();
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		}
	}

	@Override
	protected void onDestroy() {
		stopAllTask();
		super.onDestroy();
	}
}
