/*
 * Shows a paged grid of star stores, one page per GetStarStoreTask. The first load asks for page
 * 1. Each pull from the bottom raises pageIndex and fetches that page. Replies with what 170 go to
 * getStarStoreSuccess: page 1 replaces the list, and later pages are appended with items already
 * present skipped. Any failure rolls pageIndex back so the next pull asks for the same page again.
 * The adapter reads the list through the static StarStoreAdapter.starStoreJsonArray. Taps open the
 * sales ranking, a store's web page, or go back.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.teldelix.adapter.StarStoreAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetStarStoreTask;
import com.teldelix.util.Contents;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 明星店铺发现更多界面
 */
public class MoreStarStoreActivity extends BaseActivity {
	
	private LinearLayout ll_Back;
	private LinearLayout ll_search;
	
	TextView tv_rank;
	private PullToRefreshGridView ll_pullview = null;
	private GridView actualGridView = null;
	private StarStoreAdapter adapter = null;
	private GetStarStoreTask getStarStoreTask = null;
	
	/**
	 * The list of stores built up across pages; it is handed to the adapter through a static
	 * field.
	 */
	private JSONArray starStoreJsonArray = new JSONArray();
	
	int viewStatus = 0;
	/**
	 * The page most recently requested. It is raised before each fetch and lowered again on
	 * failure, never below 1.
	 */
	int pageIndex = 1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_starstore);
		mContext = this;
		initView();
		initValue(true);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.tv_rank:
				Intent intent = new Intent(this,SalesOrderActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_starstore:
				// Store tiles carry their JSONObject as a tag; a bad tag or missing id is ignored
				// by the empty catch.
				onShop((JSONObject) v.getTag());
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
	 * 初始化主界面
	 */
	private void initView() {
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.shop_star_title);
		tvTopTitle.setVisibility(View.VISIBLE);
		
		LinearLayout top_search_bar = (LinearLayout) findViewById(R.id.top_search_bar);
		top_search_bar.setVisibility(View.GONE);
		
		ll_Back = (LinearLayout) findViewById(R.id.ll_back);
		ll_Back.setOnClickListener(this);
		ll_Back.setVisibility(View.VISIBLE);
		
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);
		ll_search.setVisibility(View.GONE);
		
		tv_rank = (TextView) findViewById(R.id.tv_rank);
		tv_rank.setOnClickListener(this);
		
		ll_pullview = (PullToRefreshGridView) findViewById(R.id.lv_shop);
		adapter = new StarStoreAdapter(this);
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actualGridView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualGridView);
		actualGridView.setAdapter(adapter);
		
		FontUtil.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_rank, this, "fonts/zhunyuan.ttf");
		
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>(){
					 @Override
                     public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                             // The page is raised before the reply comes back: on page 2, a pull
                             // requests page 3, and an empty or failed reply moves it back to 2.
                             pageIndex++;
                             getStarStoreTask = new GetStarStoreTask(mContext, handler,pageIndex);
                             // The page number goes to the task's constructor; the string
                             // parameters are empty.
                             getStarStoreTask.execute(new String[0]);
                     }
				});
	}
	

	/**
	 * 初始化值
	 */
	private void initValue(boolean show) {
		if (show) {
			try {
				LoadingDialog.showProgressDialog(mContext, handler);
				// First load: pageIndex is still 1, so page 1 replaces any list.
				getStarStoreTask = new GetStarStoreTask(mContext, handler,  pageIndex);
				String[] ss = { getIntent()
						.getStringExtra("hot_view"),
						getIntent()
						.getStringExtra("isHotSale") };
				getStarStoreTask.execute(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}


	/**
	 * 搜索
	 */
	private void onSearch() {
		Intent intent = new Intent(mContext, ActSearch.class);
		startActivity(intent);
	}

	private void onShop(JSONObject jo) throws Exception {  //点击明星店铺去店铺界面
			Intent previewshopIntent = new Intent(mContext,WebActivity.class);
			previewshopIntent.putExtra("title", mContext.getString(R.string.preview_shop));
			String id=jo.getString("id");
			// The URL is SHOP_URL_HTTP, then the id, then ".html"; for id "42" the page is the
			// prefix followed by "42.html".
			previewshopIntent.putExtra("url", Contents.SHOP_URL_HTTP+id+".html");
			mContext.startActivity(previewshopIntent);
			((Activity) mContext).overridePendingTransition(
					R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 获得店铺成功
	 * @throws Exception
	 */
	private void getStarStoreSuccess(JSONObject value) throws Exception {
		// ResultCode is compared as text with "1000". Any other code, an empty Data, or a Data of
		// "null" shows the server message and lowers pageIndex.
		if (!value.getString("ResultCode").equals("1000")
				|| value.getString("Data").length() <= 0
				|| value.getString("Data").equalsIgnoreCase("null")) {
			Toast.makeText(mContext, value.getString("Message"),
					Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
			if (pageIndex != 1) {
				pageIndex--;
			}
		} else {
			JSONArray temp = value.getJSONArray("Data");
			// An empty page after the first lowers pageIndex and says there are no more stores. An
			// empty page 1 shows no message, and the adapter is still given the current list.
			if (temp.length() == 0) {
				if (pageIndex != 1) {
					pageIndex--;
					Toast.makeText(mContext, mContext.getString(R.string.no_more_store),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (pageIndex == 1) {
					starStoreJsonArray = value.getJSONArray("Data");
				} else {
					// Each item is skipped if its JSON text already appears in the text of the
					// whole list. For example, 10 stored items plus a page of 10 with 2 repeats
					// appends 8 items at indexes 10 to 17.
					int index = starStoreJsonArray.length();
					for (int i = 0; i < temp.length(); i++) {
						if (!starStoreJsonArray.toString().contains(
								temp.get(i).toString())) {
							starStoreJsonArray.put(index, temp.get(i));
							index++;
						}
					}
				}
			}
			// Published through the static field before the redraw, whether or not anything new
			// was added.
			StarStoreAdapter.starStoreJsonArray = starStoreJsonArray;
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
		}
	}

	private void stopAllTask() {
		if (getStarStoreTask != null) {
			getStarStoreTask.cancel(true);
			getStarStoreTask = null;
		}
	}

	private Handler handler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				// A null obj leaves jsonObject null, so getStarStoreSuccess throws and the catch
				// below lowers pageIndex.
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// No connection: tasks are cancelled and the pull indicator is reset. The page
				// number is rolled back but never below 1.
				case 0: // 网络不通
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					ll_pullview.onRefreshComplete();
					if (pageIndex != 1) {
						pageIndex--;
					}
					return;
				case 170:// 获得店铺
					LoadingDialog.dismissProgressDialog();
					getStarStoreSuccess(jsonObject);

					break;
				}
			} catch (Exception e) {
				// Parse errors and null replies end here, doing the same as the no-connection
				// case.
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
				ll_pullview.onRefreshComplete();
				if (pageIndex != 1) {
					pageIndex--;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		stopAllTask();
		super.onDestroy();
	}

}
