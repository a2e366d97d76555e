/*
 * Shows the current store's wishes in a pull-to-refresh grid, fetching each page through
 * WishListTask with the page number and the "storeid" preference value. The first load and
 * pull-down use page 1, and pull-up increments mPage. The handler dismisses the loading dialog,
 * sends code 265 to a full replace and 276 to a de-duplicated append, and shows a timeout toast
 * for code 0 or any exception. Its finally block always releases the task so the next request can
 * start. Setting needRefresh makes onResume reload page 1.
 */
package com.teldelix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teldelix.R;
import com.teldelix.adapter.MyWishsAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.WishListTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWishsActivity extends BaseActivity {
	protected static final String TAG = "MyWishsActivity";
	private LinearLayout ll_back;
	private TextView tv_top_title;
	private PullToRefreshGridView mGridView;
	private WishListTask mWishListTask = null;
	private GridView acturalGridView;
	private MyWishsAdapter mAdapter;
	private JSONArray mJsonArray = new JSONArray();
	private int mPage = 1;
	public static boolean needRefresh = false;

	private void runWishListTask() {
		// Only one request runs at a time; mWishListTask is cleared in stopAllTask, which the
		// handler always calls.
		if (null == mWishListTask) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mWishListTask = new WishListTask(mContext, mHandler);
			SharedPreferencesUtil helper = SharedPreferencesUtil
					.getInstance(mContext);
			String ownerID = helper.getStringValue("storeid");
			// Only the page number and store id are sent; no page size is passed here.
			String[] params = new String[2];
			params[0] = String.valueOf(mPage);
			params[1] = ownerID;
			mWishListTask.execute(params);
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 265:
					refreshWishList(msg.obj, false);
					break;
				case 276:
					refreshWishList(msg.obj, true);
					break;
				case 0:
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				Log.e(TAG, e.toString());
			} finally {
				// Running in finally clears the task even after an exception or an unknown code;
				// without it runWishListTask would never start another request.
				stopAllTask();
			}
		}
	};

	protected void stopAllTask() {
		if (mWishListTask != null) {
			mWishListTask.cancel(true);
			mWishListTask = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_my_wishs, TypefaceHelper.FONT_BOLD));
		// mContext must be set before the init methods, which use it for the adapter, the dialog
		// and the task.
		mContext = this;
		initTopView();
		initView();
		initEvent();
		initData();
	}

	@Override
	protected void onResume() {
		// The reload starts before super.onResume, and the flag is cleared so it fires once per
		// request.
		if (needRefresh) {
			mPage = 1;
			runWishListTask();
			needRefresh = false;
		}
		super.onResume();
	}

	private void initData() {
		mPage = 1;
		runWishListTask();

	}

	private void initEvent() {
		mGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						mPage = 1;
						runWishListTask();
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						mPage = mPage + 1;
						runWishListTask();
					}

				});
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
				MyWishsActivity.this.finish();
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
		tv_top_title.setText(R.string.MyWish);
	}

	private void initView() {

		mGridView = (PullToRefreshGridView) findViewById(R.id.gv_wish_mywishs);
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		acturalGridView = mGridView.getRefreshableView();

		mAdapter = new MyWishsAdapter(mContext, mJsonArray);
		acturalGridView.setAdapter(mAdapter);
	}
	private void refreshWishList(Object obj, boolean isLoadMore)
			throws Exception {
		int i, j;
		if (obj == null) {
			// No payload counts as a failed page: stepping back lets the next pull-up ask for the
			// same page again, e.g. mPage 3 becomes 2 and the next pull-up requests 3.
			mPage = mPage - 1;
			mGridView.onRefreshComplete();
		} else {
			JSONObject jo = new JSONObject(obj.toString());
			// A page is accepted only when ResultCode is "1000" and Data is neither the text
			// "null" nor empty; a missing key throws, and the handler turns that into the timeout
			// toast.
			if (jo.getString("ResultCode").equals("1000")
					&& !jo.getString("Data").equalsIgnoreCase("null")
					&& jo.getString("Data").length() > 0) {

				JSONArray jsonArray = jo.getJSONArray("Data");
				if (!isLoadMore) {
					mAdapter.setData(jsonArray);
					mAdapter.notifyDataSetChanged();
				} else {
					// New rows are written at index j, starting at the existing length, so they
					// follow the rows already shown.
					JSONArray tempData = mAdapter.getData();
					j = tempData.length();
					for (i = 0; i < jsonArray.length(); i++) {
						// A row is skipped when its JSON text already appears anywhere in the
						// serialized list, so rows repeated from an overlapping page are not added
						// twice.
						if (!tempData.toString().contains(
								jsonArray.get(i).toString())) {
							tempData.put(j, jsonArray.get(i));
							j++;
						}
					}
					mAdapter.setData(tempData);
					mAdapter.notifyDataSetChanged();
				}
				mGridView.onRefreshComplete();
			} else {
				// On a rejected result the server's Message is shown and the page is stepped back,
				// just as for a missing payload.
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
				mPage = mPage - 1;
				mGridView.onRefreshComplete();
			}

		}

	}
	@Override
	protected void onDestroy() {
		// Cancels and drops any pending request before the activity goes away.
		stopAllTask();
		super.onDestroy();
	}
}
