/*
 * Lists the user's group-buy orders in a pull-to-refresh list backed by MyGroupAdapter. A
 * GetMyGroupInfoTask is started when the view is created and again on each pull. Its result
 * reaches MyGroupHandler: code 242 replaces the JSON array with the response's "Data" array, 243
 * marks failure, and 0 cancels. The static isFreshMyGroup flag, set through setFreshMyGroupBuy,
 * makes the fragment reload when a pager makes it visible; each success or failure clears it. On
 * destroy, the running task is cancelled and image drawables in the attached rows are released.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.MyGroupAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetMyGroupInfoTask;
import com.teldelix.typeface.TypefaceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupInfoFragment extends BaseFragment {
	
	public static final String TAG = "MyGroupInfoFragment";
	private PullToRefreshListView ll_pullview;
	private LinearLayout ll_null;
	private ListView actualListView;
	/**
	 * Static, so one flag is shared by every instance and outlives any single fragment; it
	 * requests a reload the next time the fragment becomes visible.
	 */
	private static boolean isFreshMyGroup = false;
	/**
	 * Starts empty so the adapter has data before the first response; a success replaces it
	 * wholesale instead of appending to it.
	 */
	private JSONArray jsonArrayMyGroup = new JSONArray();
	private MyGroupHandler handler = new MyGroupHandler();
	/**
	 * Non-null while a request is in flight; it acts as the guard against starting a second one.
	 */
	private GetMyGroupInfoTask getMyGroupInfoTask = null;
	private MyGroupAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mygroup_info, container, false);
		TypefaceHelper.getInstance().setTypeface((ViewGroup) v, TypefaceHelper.FONT_BOLD);
		mContext = getActivity();
		//PullToRefresh
		ll_pullview = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_listview);
		ll_null = (LinearLayout) v.findViewById(R.id.ll_null);
		mAdapter = new MyGroupAdapter(jsonArrayMyGroup, mContext);
		actualListView = ll_pullview.getRefreshableView();
		actualListView.setEmptyView(ll_null);
		actualListView.setAdapter(mAdapter);
		initData();
		initEvent();
		return v;
	}

	// 刷新和加载事件
	private void initEvent() {
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 我的团购
				runGetMyGroupInfoTask();
			}
		});
	}

	private void initData() {
		// 我的团购
		runGetMyGroupInfoTask();
	}

	/**************************************************************************************************************/
	/**
	 * 获取我的团购
	 */
	private void runGetMyGroupInfoTask() {
		// A pull made while a request is running starts nothing; the pull indicator then ends only
		// when that running task's message arrives.
		if (getMyGroupInfoTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			getMyGroupInfoTask = new GetMyGroupInfoTask(mContext, handler);
			getMyGroupInfoTask.execute();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Relies on actualListView having been set in onCreateView.
		destroyValue();
	}

	/**
	 * 在Viewpager中加入setUserVisibleHint
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A reload happens here only when isFreshMyGroup has been set.
		if (isVisibleToUser) {
			initValue();
		}
	}

	/**
	 * 销毁所有View和相关资源
	 */
	private void destroyValue() {

		stopAllTask();

		// Only rows currently attached to the ListView are visited.
		for (int i = 0; i < actualListView.getChildCount(); i++) {

			// A row without iv_goods_head yields null, which destroyView ignores.
			View v = actualListView.getChildAt(i).findViewById(R.id.iv_goods_head);
			destroyView(v);
		}
	}

	/**
	 * Releases a view's background and, for an ImageView, its image drawable, clearing each
	 * drawable's callback so it no longer refers to the view.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void destroyView(View v) {
		// 释放ImageView资源
		if (v != null) {
			try {
				Drawable d = v.getBackground();
				if (d != null) {
					d.setCallback(null);
					// setBackground only exists from API 16, so older versions use the deprecated
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < 16) {
						v.setBackgroundDrawable(null);
					} else {
						v.setBackground(null);
					}
					v.setBackgroundResource(0);
				}

				if (v instanceof ImageView) {
					Drawable dw = ((ImageView) v).getDrawable();
					if (dw != null) {
						dw.setCallback(null);
						((ImageView) v).setImageDrawable(null);
						((ImageView) v).setImageResource(0);
					}
				}

				v.destroyDrawingCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Static, so it can be called without an instance; the reload it requests happens on the next
	 * visibility change through initValue.
	 */
	public static void setFreshMyGroupBuy(){
		isFreshMyGroup = true;
	}
	
	private void initValue() {
		if(isFreshMyGroup){
			initData();
		}
	}

	protected void stopAllTask() {
		if (getMyGroupInfoTask != null) {
			getMyGroupInfoTask.cancel(true);
			getMyGroupInfoTask = null;
		}
	}
	
	@SuppressLint("HandlerLeak")
	class MyGroupHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			switch (msg.what) {
			// 异常
			case 0:
				// Ends the pull indicator before cancelling so the list does not stay in its
				// refreshing state.
				ll_pullview.onRefreshComplete();
				stopAllTask();
				break;
			// 成功
			case 242:
				getMyGroupInfoTask = null;
				// Cleared on success so later visibility changes do not reload again until
				// setFreshMyGroupBuy is called.
				isFreshMyGroup = false;
				if (msg.obj != null) {
					try {
						ll_pullview.onRefreshComplete();
						// Expects {"Data": [...]}. Because the field now points to a new array,
						// the adapter has to be handed it through setData; otherwise it would keep
						// showing the old array.
						jsonArrayMyGroup = new JSONObject(msg.obj.toString()).getJSONArray("Data");
						Log.i(TAG, "jsonArrayMyGroup = " + jsonArrayMyGroup.toString());
						mAdapter.setData(jsonArrayMyGroup);
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Log.e(TAG,e.toString());
					}
				}
				break;
			// 失败
			case 243:
				getMyGroupInfoTask = null;
				// Failure also clears the reload flag, so a failed load is not retried on the next
				// visibility change.
				isFreshMyGroup = false;
				ll_pullview.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	}
	
}
