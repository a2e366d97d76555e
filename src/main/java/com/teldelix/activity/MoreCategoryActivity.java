/*
 * Shows product categories in a pull-to-refresh grid. On creation, a category list cached in
 * preferences under "category_data" is shown if one exists; otherwise GetCategoryTask fetches it,
 * and a pull from the bottom fetches it again. Replies come through the handler: what 72 stores
 * the raw Data string in the cache and hands the parsed array to MoreCategoryAdapter through a
 * static field. Tapping a grid item opens SortSaleActivity with the category's id and title.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teldelix.R;
import com.teldelix.adapter.MoreCategoryAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetCategoryTask;
import com.teldelix.util.FontUtil;
import com.teldelix.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCategoryActivity extends BaseActivity {
	private LinearLayout Top = null;
	private PullToRefreshGridView ll_pullview = null;
	private GridView actualGridView = null;
	private MoreCategoryAdapter adapter = null;
	private GetCategoryTask getCategoryTask = null;

	/**
	 * Holds the parsed categories; setCategoryData assigns it to the adapter's static field, so
	 * the adapter reads this same array.
	 */
	private JSONArray categoryJsonArray = new JSONArray();

	int viewStatus = 0;
	int pageIndex = 1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_morecategory);
		mContext = this;
		initTitleBar();
		initView();
		initValue();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.ll_type:
				// Item views carry their category JSONObject as a tag; a bad tag or missing keys
				// throws, and the empty catch ignores it.
				onCategroy((JSONObject) v.getTag());
				break;
			case R.id.ll_back:
				finish();
				break;
			case R.id.ll_search:
				onSearch();
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		Top = (LinearLayout) findViewById(R.id.view_top);
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.more_category);
		FontUtil.setFont(tvTopTitle, mContext, "fonts/zhunyuan.ttf");
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		llBack.setVisibility(View.VISIBLE);
		LinearLayout ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);
		ll_search.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化主界面
	 */
	private void initView() {

		ll_pullview = (PullToRefreshGridView) findViewById(R.id.pull_ref_recommend_list);
		adapter = new MoreCategoryAdapter(this);
		// Only pulling up from the bottom triggers a refresh, and a refresh re-requests the whole
		// list.
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actualGridView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualGridView);
		actualGridView.setAdapter(adapter);

		ll_pullview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						runGetCategoryTask();
					}
				});
	}

	/**
	 * 初始化值
	 */
	private void initValue() {
		initCategoryData();
	}

	/**
	 * 获得分类数据
	 */
	private void initCategoryData() {
		String list = SharedPreferencesUtil.getInstance(mContext)
				.getStringValue("category_data");
		// An empty or missing cache triggers a fetch. A cache that fails to parse is only logged,
		// leaving the grid empty with no fetch.
		if (list == null || list.length() <= 0) {
			runGetCategoryTask();
		} else {
			try {
				categoryJsonArray = new JSONArray(list);
				setCategoryData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得分类
	 */
	private void runGetCategoryTask() {
		// The dialog is shown even when a task is already running, but only one task runs at a
		// time.
		LoadingDialog.showProgressDialog(mContext, handler);
		if (getCategoryTask == null) {
			// The parameters are fixed, so every fetch sends the same request.
			String[] categoryPar = { "1", "1" };
			getCategoryTask = new GetCategoryTask(mContext, handler);
			getCategoryTask.execute(categoryPar);
		}
	}

	/**
	 * 分类项点击，跳转至相应列表
	 */
	private void onCategroy(JSONObject jo) throws Exception {
		Intent intent = new Intent(mContext, SortSaleActivity.class);
		intent.putExtra("id", jo.getInt("id"));
		intent.putExtra("title", jo.getString("title"));
		startActivity(intent);
	}

	/**
	 * 获分类成功
	 * 
	 * @throws Exception
	 */
	private void getCategorySuccess(JSONObject value) throws Exception {
		getCategoryTask = null;
		String data = value.getString("Data");
		// If Data is empty or the text "null", the server message is shown, nothing is cached, and
		// the current grid is kept.
		if (data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
			Toast.makeText(mContext, value.getString("Message"),
					Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		} else {
			// The raw Data text is cached, so the next launch parses it instead of fetching.
			SharedPreferencesUtil.getInstance(mContext).putStringValue(
					"category_data", data);
			this.categoryJsonArray = value.getJSONArray("Data");
			setCategoryData();
		}
	}

	private void setCategoryData() {
		// Static assignment: the adapter sees the new array only through this shared field, and
		// getItemType runs before the redraw.
		MoreCategoryAdapter.categoryJsonArray = categoryJsonArray;
		adapter.getItemType();
		adapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}

	private void stopAllTask() {
		if (getCategoryTask != null) {
			getCategoryTask.cancel(true);
			getCategoryTask = null;
		}
	}

	/**
	 * 搜索
	 */
	private void onSearch() {
		Intent intent = new Intent(mContext, ActSearch.class);
		startActivity(intent);
	}

	Handler handler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				// If obj is null, jsonObject stays null. Case 72 then throws inside
				// getCategorySuccess and ends in the catch below.
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0: // 网络不通
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					ll_pullview.onRefreshComplete();
					return;
				case 72:// 获得分类
					getCategorySuccess(jsonObject);
					break;
				case 73:
					// what 73 only clears the task so a later pull can start a new one.
					getCategoryTask = null;
					break;
				}
			} catch (Exception e) {
				// Catches parse errors and null replies alike: it shows the timeout message,
				// cancels the task and resets the pull indicator.
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
				ll_pullview.onRefreshComplete();
			}
		}
	};

	@Override
	protected void onDestroy() {
		stopAllTask();
		super.onDestroy();
	}
}
