/*
 * Shows a store's products in a paged grid that can be filtered by a keyword, and opens a
 * product's detail screen when an item is tapped. onCreate builds the views and starts the first
 * load. The search button, the keyboard action and a pull from the end each call initValue, which
 * starts a GetStoreProductListAsyncTask with the saved store id, page, page size and keyword. The
 * task answers through handler: what 78 passes the JSON reply to reflashView, and what 0 shows a
 * timeout toast. Every handled message ends by clearing the task reference, so the next load can
 * start. page and value are shared state that reflashView extends, replaces or rolls back.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teldelix.R;
import com.teldelix.adapter.SearchMyAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetStoreProductListAsyncTask;
import com.teldelix.util.FontUtil;
import com.teldelix.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家商品列表
 * 
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class SearchMyActivity extends BaseActivity {

	EditText et_search;
	PullToRefreshGridView gv_search_result;
	SearchMyAdapter adapter;

	GetStoreProductListAsyncTask getStoreProductListAsyncTask = null;

	GridView actualGridView = null;

	// Sent as the fourth task parameter on every load, so the load from onCreate carries an empty
	// keyword.
	String keyWord = "";
	JSONArray value = new JSONArray();

	// One-based page number. It is raised before a pull-from-end load and lowered by reflashView
	// when that load fails or returns nothing, so it ends on the last page that delivered data.
	int page = 1;
	int pageSize = 20;
	
	// Set by the search button so that the next reply replaces the list instead of being appended
	// to it; reflashView clears it once used.
	private boolean search;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				case 78:
					reflashView(msg.obj);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
			} finally {
				// Runs even when reflashView throws. Without it the task reference would stay set,
				// and initValue's null guard would block every later load.
				stopAllTask();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_my);
		mContext = this;

		initView();
		initValue(true, true);
	}



	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.search_btn:
				if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
					Toast.makeText(mContext, getString(R.string.search_hit),
							Toast.LENGTH_SHORT).show();
				} else {
					keyWord = et_search.getText().toString().trim();
					page = 1;
					// Makes reflashView swap in the new page-1 result and a fresh adapter rather
					// than append to the old results.
					search = true;
					initValue(false, true);
				}
				break;
			case R.id.ll_search_result:
				// Expects the tapped view's tag to hold the item's JSONObject; its "id" is passed
				// to the detail screen, and a missing key is caught below.
				JSONObject data = (JSONObject) v.getTag();
				Intent intent = new Intent(mContext, ActGoodsDetail.class);
				intent.putExtra("id", data.getString("id"));
				startActivity(intent);
				break;
			case R.id.back_btn:
				finishWithAnim();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);

		et_search = (EditText) findViewById(R.id.search_edit);
		et_search.setVisibility(View.VISIBLE);

		// 字体
		FontUtil.setFont(et_search, mContext, "fonts/xiyuan.ttf");

		gv_search_result = (PullToRefreshGridView) findViewById(R.id.gv_search_result);
		adapter = new SearchMyAdapter(this, value);
		// Only a pull at the bottom fires onRefresh, which is used as load-more.
		gv_search_result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		actualGridView = gv_search_result.getRefreshableView();
		registerForContextMenu(actualGridView);
		actualGridView.setAdapter(adapter);

		gv_search_result
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Example: while showing page 2, a pull asks for page 3 without a dialog;
						// if that reply is empty, reflashView sets page back to 2.
						page++;
						initValue(false, false);
					}
				});

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
					Toast.makeText(mContext, getString(R.string.search_hit),
							Toast.LENGTH_SHORT).show();
				} else {
					keyWord = et_search.getText().toString().trim();
					page = 1;
					value = new JSONArray();
					initValue(false, true);
				}
				return true;
			}
		});
	}

	private void initValue(boolean init, boolean show) {
		// While a task is still running, further calls start nothing.
		if (getStoreProductListAsyncTask == null) {
			if (show) {
				LoadingDialog.showProgressDialog(mContext, handler);
			}
			getStoreProductListAsyncTask = new GetStoreProductListAsyncTask(
					mContext, handler);
			// Parameters in task order: store id from shared preferences key "storeid", page, page
			// size, keyword, all as strings.
			String[] p = new String[4];
			p[0] = SharedPreferencesUtil.getInstance(
					mContext.getApplicationContext()).getStringValue("storeid");
			p[1] = page + "";
			p[2] = pageSize + "";
			p[3]=keyWord;
			getStoreProductListAsyncTask.execute(p);
		}

	}

	private void reflashView(Object obj) {
		try {
			JSONObject jo = new JSONObject(obj.toString());
			// A rejected reply undoes the page increment, so the next pull asks for the same page
			// again.
			if (!handleHttpResult(jo, true, true)) {
				if (page > 1)
					page--;
				gv_search_result.onRefreshComplete();
			} else {
				try {
					JSONArray temp = jo.getJSONArray("Data");
					Log.i("zy","zy temp length="+temp.length());
					if(search){
						value=temp;
						search=false;
						adapter = new SearchMyAdapter(this, temp);
						actualGridView.setAdapter(adapter);
					}else{
						if (temp.length() > 0) {
							for (int i = 0; i < temp.length(); i++) {
								value.put(temp.getJSONObject(i));
							}
						} else {
							if (page > 1) {
								page--;
							}
						}
						// The appended list is handed to the existing adapter; page 1 itself never
						// goes below 1 on an empty reply.
						adapter.changeData(value);
					}
					
				} catch (Exception e) {
					if (page > 1)
						page--;
					e.printStackTrace();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
				gv_search_result.onRefreshComplete();
			}
		} catch (Exception e) {
			if (page > 1)
				page--;
			e.printStackTrace();
			Toast.makeText(mContext,
					getString(R.string.common_network_timeout),
					Toast.LENGTH_SHORT).show();
			gv_search_result.onRefreshComplete();
		}
	}

	private void stopAllTask() {
		if (getStoreProductListAsyncTask != null) {
			getStoreProductListAsyncTask.cancel(true);
			getStoreProductListAsyncTask = null;
		}
	}
}
