/*
 * Shows a pull-to-load-more list of products for one activity, whose id and type come from the
 * launching intent. initValue starts GainActivityByIdTask for page 1, and each pull from the list
 * end bumps pageIndex and starts another task. Replies come back to handler: what 169 goes to
 * getActivitySuccess, while what 0 or a parse failure rolls the page back. Merged rows are kept in
 * visibleJsonArray and reach SalesBestSingleAdapter through its static fields. Tapping a product
 * opens ActGoodsDetail with the activity's ids.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.SalesBestSingleAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GainActivityByIdTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SalesBestSingleActivity extends BaseActivity {

	private SalesBestSingleAdapter adapter = null;
	int viewStatus = 0;
	/**
	 * All rows shown so far; page 1 replaces it and later pages append to it.
	 */
	private JSONArray visibleJsonArray = new JSONArray();
	private PullToRefreshListView ll_pullview = null;
	private ListView actualListView = null;
	/**
	 * Value written into a row's flage key by refreshGoodsList.
	 */
	private String TAG_RECOMMEND_EXIST = "1";
	/**
	 * 1-based page last requested; it is incremented before a load and decremented again when that
	 * load fails or returns nothing, so the next pull retries the same page.
	 */
	int pageIndex = 1;
	private String ACTIVITY_ID = "";
	private String ORDERSTYLE_ID = "";
	private String ACTIVITY_TYPE = "2";
	private String coverImage = "coverImage";
	//活动
	private GainActivityByIdTask gainActivityByIdTask = null;
	/**
	 * Runs on the main thread; when msg.obj is present it must be JSON text, otherwise the
	 * constructor throws and the catch treats it as a network failure.
	 */
	Handler handler = new Handler() {// 接收其他类传来的消息
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();

			JSONObject jsonObject = null;
			try {
				if (msg.obj != null)
					jsonObject = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				case 0:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					ll_pullview.onRefreshComplete();
					// Example: if page 3 timed out, pageIndex goes back to 2, so the next pull
					// asks for page 3 again; page 1 is never lowered to 0.
					if (pageIndex != 1) {
						pageIndex--;
					}
					break;
				// 活动
				case 169:
					LoadingDialog.dismissProgressDialog();
					getActivitySuccess(jsonObject);
					break;
				default:
					break;
				}
			} catch (Exception e) {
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salesbest_single);

		mContext = this;
		setToolBar(getString(R.string.FragmentRecommend_hot2));
		initView();
		initValue();
	}

	@Override
	protected void onDestroy() {
		stopAllTask();
		super.onDestroy();
	}

	private void initView() {
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_recommend_list);
		adapter = new SalesBestSingleAdapter(this);
		// Only a pull up from the bottom triggers a refresh, so the list loads further pages and
		// never reloads page 1.
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actualListView = ll_pullview.getRefreshableView();
		this.registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);

		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented first so the task is built with the new page number.
				pageIndex++;
				gainActivityByIdTask = new GainActivityByIdTask(mContext,
						handler, pageIndex);
				String[] p = {
						getIntent().getStringExtra("hot_view"),
						getIntent().getStringExtra("isHotSale") };
				gainActivityByIdTask.execute(p);
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.fr_goods:
				onPreview((JSONObject) v.getTag());
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
	}

	private void initValue() {
		try {
			setToolBar(getIntent().getStringExtra("activityName"));
			ACTIVITY_ID = getIntent().getStringExtra("hot_view");
			ORDERSTYLE_ID = getIntent().getStringExtra("isHotSale");
			ACTIVITY_TYPE = getIntent().getStringExtra("isHotSale");
			coverImage = getIntent().getStringExtra("coverImage");
			// The handler dismisses this dialog on every reply.
			LoadingDialog.showProgressDialog(mContext, handler);
			gainActivityByIdTask = new GainActivityByIdTask(mContext, handler,
					pageIndex);
			String[] p = { ACTIVITY_ID, ACTIVITY_TYPE };
			gainActivityByIdTask.execute(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onPreview(JSONObject jo) throws Exception {
		Intent intent = new Intent(mContext, ActGoodsDetail.class);
		intent.putExtra("id", jo.getString("productId"));// ProductId
		intent.putExtra("ACTIVITY_ID", ACTIVITY_ID);
		intent.putExtra("ORDERSTYLE_ID", ORDERSTYLE_ID);
		intent.putExtra("ACTIVITY_TYPE", ACTIVITY_TYPE);
		intent.putExtra("isHotSale", true);
		startActivity(intent);
	}

	private void getActivitySuccess(JSONObject value) throws Exception {
		gainActivityByIdTask = null;
		// Data is checked as text first: an empty array "[]" is 2 characters, so it fails the
		// length check and the server Message is shown instead; a literal null is rejected the
		// same way.
		if (value.getString("ResultCode").equals("1000")
				&& value.getString("Data").length() >= 5
				&& !value.getString("Data").equalsIgnoreCase("null")) {
			JSONArray temp = value.getJSONArray("Data");
			// A page with no rows undoes the increment made in onRefresh.
			if (temp.length() == 0) {
				if (pageIndex != 1) {
					pageIndex--;
				}
			} else {
				if (pageIndex == 1) {
					visibleJsonArray = value.getJSONArray("Data");
				} else {
					int index = visibleJsonArray.length();
					for (int i = 0; i < temp.length(); i++) {
						// A row is skipped when its JSON text already occurs inside the serialized
						// visible array, so rows repeated across pages are added once; index keeps
						// appended rows contiguous.
						if (!visibleJsonArray.toString().contains(
								temp.get(i).toString())) {
							visibleJsonArray.put(index, temp.get(i));
							index++;
						}
					}
				}
			}
			// The adapter reads these static fields, so they must be set before
			// notifyDataSetChanged.
			SalesBestSingleAdapter.coverImage = coverImage;
			SalesBestSingleAdapter.visibleJsonArray = visibleJsonArray;
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
		} else {
			Toast.makeText(mContext, value.getString("Message"),
					Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
			if (pageIndex != 1) {
				pageIndex--;
			}
		}
	}

	/**
	 * Rebuilds visibleJsonArray, marking the row whose productId equals addproductid with
	 * TAG_RECOMMEND_EXIST; an id of zero or less does nothing.
	 */
	private void refreshGoodsList(int addproductid) {
		JSONArray freshJsonArray = new JSONArray();
		if (addproductid > 0) {
			try {
				for (int i = 0; i < visibleJsonArray.length(); i++) {
					JSONObject json = visibleJsonArray.getJSONObject(i);
					int id = json.getInt("productId");
					if (id == addproductid) {
						json.remove("flage");
						json.put("flage", TAG_RECOMMEND_EXIST);
					}
					freshJsonArray.put(json);
				}
				visibleJsonArray = freshJsonArray;
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				stopAllTask();
			}
		}
	}

	private void stopAllTask() {
		LoadingDialog.dismissProgressDialog();
		// Nulling the field after cancelling means a second call does not cancel the same task
		// again.
		if (gainActivityByIdTask != null) {
			gainActivityByIdTask.cancel(true);
			gainActivityByIdTask = null;
		}
	}

}
