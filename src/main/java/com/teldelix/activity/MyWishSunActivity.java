/*
 * Shows a two-column pull-to-refresh grid of share-order entries for the store id saved under
 * "storeid" in shared preferences, loading pages of 10 through WishSunTask. Pull-down resets
 * pageindex to 1 and pull-up increments it, then both call runWishDataTask, which starts a task
 * only when none is pending. The task answers through the handler: code 266 replaces or appends
 * the "Data" array and passes it to the adapter, while code 267 steps the page back and shows a
 * toast. setNeedRefresh makes the next onResume reload page 1, and tapping an item opens
 * WishSunInfoActivity.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teldelix.R;
import com.teldelix.adapter.MyWishSunAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.WishSunTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.GridViewWithHeaderAndFooter;
import com.teldelix.ui.widget.PullToRefreshGridViewHeaderAndFooter;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class MyWishSunActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>, AdapterView.OnItemClickListener {

	private LinearLayout mBackBtn;
	private SharedPreferencesUtil helper;

	private String mStoreID;

	private PullToRefreshGridViewHeaderAndFooter mPullGridViewHeaderAndFooter;
	private WishSunTask mWishSunTask;
	// Pages are 1-based; onJsonProcessing replaces the list for page 1 and appends for any higher
	// page.
	private int pageindex = 1;
	private int pagesize = 10;

	// Holds the rows of every page loaded so far; a page-1 result swaps in the new array rather
	// than clearing this one.
	private JSONArray mSunJsonArray = new JSONArray();

	private MyWishSunAdapter mAdapter;
	private TextView mTopTitle;
	// Static, so the flag is shared by every instance and stays set until an onResume consumes it.
	private static boolean needRefresh = false;

	public static void setNeedRefresh(boolean needFresh) {
		needRefresh = needFresh;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.fragment_wishsun, TypefaceHelper.FONT_NORMAL));
		initTitleBar();
		initView();
		// initView runs first so the adapter and grid that the handler updates exist before the
		// first load starts.
		initValue();
	}

	private void initValue() {
		helper = SharedPreferencesUtil.getInstance(mContext);
		// The store id must be read before the task starts because it is the task's third
		// parameter.
		getStoreID();
		runWishDataTask(mStoreID);
	}

	private void getStoreID() {
		mStoreID = helper.getStringValue("storeid");
	}

	private void initTitleBar() {
		findViewById(R.id.top_view).setVisibility(View.VISIBLE);
		mTopTitle = (TextView) findViewById(R.id.tv_top_title);
		mBackBtn = (LinearLayout) findViewById(R.id.ll_back);
		mBackBtn.setVisibility(View.VISIBLE);
		mTopTitle.setVisibility(View.VISIBLE);
		mTopTitle.setText(getString(R.string.wish_see_my_share_order));
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
	}

	private void runWishDataTask(String StoreID) {
		// While a request is pending, any further refresh or page-up is dropped; mWishSunTask is
		// cleared again in onJsonProcessing or stopAllTask.
		if (null == mWishSunTask) {
			LoadingDialog.showProgressDialog(this, handler);
			mWishSunTask = new WishSunTask(this, handler);
			// Parameters are page index, page size and store id, e.g. {"2", "10", storeId} for the
			// second page.
			String[] params = new String[] { String.valueOf(pageindex),
					String.valueOf(pagesize), StoreID };
			mWishSunTask.execute(params);
		}
	}

	private void initView() {
		mPullGridViewHeaderAndFooter = (PullToRefreshGridViewHeaderAndFooter) findViewById(R.id.pull_gridview);
		mPullGridViewHeaderAndFooter.setMode(PullToRefreshBase.Mode.BOTH);
		mPullGridViewHeaderAndFooter.getRefreshableView().setNumColumns(2);
		mAdapter = new MyWishSunAdapter(this);
		mPullGridViewHeaderAndFooter.getRefreshableView().setAdapter(mAdapter);
		mPullGridViewHeaderAndFooter.setOnRefreshListener(this);
		mPullGridViewHeaderAndFooter.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
		pageindex = 1;
		runWishDataTask(mStoreID);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
		// From page 1 a pull-up asks for page 2; if that request fails, case 267 brings pageindex
		// back to 1.
		pageindex++;
		runWishDataTask(mStoreID);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject item = (JSONObject) mAdapter.getItem(position);
		Intent intent = new Intent(this, WishSunInfoActivity.class);
		try {
			// If the item has no shareOrderID, the exception is printed and the detail screen
			// still starts without this extra.
			intent.putExtra("weidain_xml", item.getString("shareOrderID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			// Resetting the flag to false means one setNeedRefresh(true) causes only one reload.
			needRefresh = !needRefresh;
			pageindex = 1;
			runWishDataTask(mStoreID);
		}
	}

	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every message, including codes this switch ignores.
			LoadingDialog.dismissProgressDialog();
			JSONObject jsonObject = null;
			if (msg.obj != null) {
				try {
					// A null or unparsable payload leaves jsonObject null, which onJsonProcessing
					// accepts and ignores.
					jsonObject = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			switch (msg.what) {
			case 266:
				onJsonProcessing(jsonObject);
				mPullGridViewHeaderAndFooter.onRefreshComplete();
				break;
			case 267:
				// Keeps the page index from dropping below 1.
				if (pageindex > 1)
					pageindex--;
				UiUtils.ToastMessage(MyWishSunActivity.this,
						getString(R.string.get_sell));
				stopAllTask();
				mPullGridViewHeaderAndFooter.onRefreshComplete();
				break;
			default:
				break;
			}
		}

		private void onJsonProcessing(JSONObject jsonObject) {
			// Clearing the task before any parsing lets the next runWishDataTask start even when
			// the payload is null or malformed.
			mWishSunTask = null;
			if (jsonObject == null) {
				return;
			}
			try {
				JSONArray jsonData = jsonObject.getJSONArray("Data");
				Log.e("WishSunFragment", "size====" + jsonData.length());
				if (pageindex > 1) {
					// append the items of the next page one by one
					for (int i = 0; i < jsonData.length(); i++) {
						mSunJsonArray.put(jsonData.get(i));
					}
				} else {
					mSunJsonArray = jsonData;
				}
				// The whole accumulated array goes to the adapter on every result, not just the
				// new page.
				mAdapter.addJsonArray(mSunJsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private void stopAllTask() {
			if (null != mWishSunTask) {
				mWishSunTask.cancel(true);
				mWishSunTask = null;
			}
		}
	};
}
