/*
 * Shows a product's comments in a pull-to-refresh list, loading them 20 at a time with
 * ReturnCommentsPageListByProductIdTask. The product id comes from the "id" intent extra. Pulling
 * down reloads page 1, and pulling up requests the next page. mHandler receives each reply,
 * replaces or extends the adapter's JSONArray, and clears mTask so the next request can start.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.GoodsCommentAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.ReturnCommentsPageListByProductIdTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GoodsCommentActivity extends BaseActivity {

	/**
	 * 返回
	 */
	private ImageView iv_good_back = null;

	/**
	 * 购物车
	 */
	private ImageView iv_good_cart = null;

	private PullToRefreshListView ll_pullview = null;

	private MyClickListener listener = new MyClickListener();

	private GoodsCommentAdapter mAdapter = null;

	private ReturnCommentsPageListByProductIdTask mTask = null;

	private String mGoodID;

	/**
	 * 1-based page number sent with each request; handleGetCommentSuccess uses it to decide
	 * whether the reply replaces or extends the list.
	 */
	private int mPage = 1;

	private int mPageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_comment);

		mContext = this;

		// initView must run first, because the request started in initValue and its reply use
		// ll_pullview and mAdapter.
		initView();

		initValue();
	}

	
	private void initValue() {
		mGoodID = getIntent().getStringExtra("id");

		runGetCommentTask();
	}

	private void runGetCommentTask() {
		// One request at a time; the handler clears mTask on messages 260, 261 and 0 and on parse
		// errors.
		if (mTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			mTask = new ReturnCommentsPageListByProductIdTask(mContext, mHandler);
			String[] params = { mGoodID, "" + mPage, "" + mPageSize };
			mTask.execute(params);
		}
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 260:
					String result = msg.obj.toString();
					JSONObject json = null;
					// Results of two characters or fewer, such as "{}", are treated as empty and
					// only release mTask.
					if (!TextUtils.isEmpty(result) && result.length() > 2) {
						json = new JSONObject(result);
					}

					if (json != null) {
						handleGetCommentSuccess(json);
					} else {
						mTask = null;
					}
					break;

				case 261:
					mTask = null;
					// Steps the page back so a failed pull-up does not skip a page; page 1 stays
					// at 1.
					if (mPage > 1) {
						mPage--;
					}
					ll_pullview.onRefreshComplete();
					break;
				case 0:
					// 关闭所有的网络请求及信息提示框
					stopAllTask();
					break;
				}
			} catch (JSONException e) {
				mTask = null;
				e.printStackTrace();
			}finally {
				//关闭信息提示框并结束刷新状态
				LoadingDialog.dismissProgressDialog();
				ll_pullview.onRefreshComplete();
			}
		}
		
		private void handleGetCommentSuccess(JSONObject json) throws JSONException {
			mTask = null;

			// Page 1 replaces the list, and later pages append after the stored items. For
			// example, with 20 stored and 5 returned, the new ones go to indices 20 to 24.
			if (mPage == 1) {
				mAdapter.setmJaComment(json.getJSONArray("Data"));
			} else {
				JSONArray tmpja = mAdapter.getmJaComment();
				int len = tmpja.length();

				JSONArray resultJa = json.getJSONArray("Data");
				for (int i = 0; i < resultJa.length(); i++) {
					tmpja.put(len + i, resultJa.getJSONObject(i));
				}

				mAdapter.setmJaComment(tmpja);
			}

			ll_pullview.onRefreshComplete();
			mAdapter.notifyDataSetChanged();
		}
	};

	private void initView() {
		iv_good_back = (ImageView) findViewById(R.id.iv_good_back);
		iv_good_back.setOnClickListener(listener);

		iv_good_cart = (ImageView) findViewById(R.id.iv_good_cart);
		iv_good_cart.setOnClickListener(listener);
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_goods_comment);

		// Set a listener to be invoked when the list should be refreshed.
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage = 1;
				runGetCommentTask();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage += 1;
				runGetCommentTask();
			}
		});

		ListView actualListView = ll_pullview.getRefreshableView();

		registerForContextMenu(actualListView);

		mAdapter = new GoodsCommentAdapter(mContext);
		actualListView.setAdapter(mAdapter);
	    actualListView.setFocusable(false);
	    
	}

	private void stopAllTask() {
		ll_pullview.onRefreshComplete();
		LoadingDialog.dismissProgressDialog();
		
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	/**
	 * Only the back image finishes the activity; other ids fall through.
	 */
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_good_back:
				finish();
				break;
			default:
				break;
			}
		}

	}
	
}
