/*
 * Lets the user pick one of their share orders from a paged list and hands the chosen order's JSON
 * to a statically registered callback before closing. GainUserShareOrderListTask fetches a page
 * and posts to handler. The handler loads the Data array into the adapter, and on every outcome it
 * clears the task and stops the refresh indicator. One MyClickListener serves the back button, the
 * add button and each row's select button, whose tag holds the row position recorded as the
 * adapter's selection.
 */
package com.teldelix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.WishSunChooseProductAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GainUserShareOrderListTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WishSunChooseProductActivity extends BaseActivity {

	private LinearLayout ll_back;
	private Button btn_add;
	
	private TextView tv_top_title;
	
	private GainUserShareOrderListTask task;
	
	private PullToRefreshListView pull_ref_product_list;
	private ListView actualListView = null;
	
	private WishSunChooseProductAdapter mAdapter;
	
	private int mPage = 1;	
	private MyClickListener mListener;
	
	public static interface ChooseProductCallBack{
		public void onChooseProductCallBack(JSONObject json);
	}
	
	/**
	 * Static, so it must be registered through setmCallBack before the add button is pressed,
	 * since onClick invokes it directly.
	 */
	private static ChooseProductCallBack mCallBack;

	public static void setmCallBack(ChooseProductCallBack mCallBack) {
		WishSunChooseProductActivity.mCallBack = mCallBack;
	}

	public WishSunChooseProductActivity() {
		super();
		// Created in the constructor so it exists before initTopBar and initView attach it.
		mListener = new MyClickListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wishsun_choose_product);
		mContext =this;
		initTopBar();
		initView();
		runGainUserShareOrderListTask();
	}

	private void initView() {
		
		btn_add = (Button)findViewById(R.id.btn_add);
		btn_add.setOnClickListener(mListener);
		
		pull_ref_product_list = (PullToRefreshListView)findViewById(R.id.pull_ref_product_list);
		pull_ref_product_list.setMode(PullToRefreshBase.Mode.BOTH);
		pull_ref_product_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage = 1;
				runGainUserShareOrderListTask();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage += 1;
				runGainUserShareOrderListTask();
			}
		});
		
		mAdapter = new WishSunChooseProductAdapter(mContext, mListener);
		actualListView = pull_ref_product_list.getRefreshableView();
		actualListView.setAdapter(mAdapter);
	}

	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				JSONObject json = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				case 282:
					// Each page replaces the adapter's list instead of adding to it.
					mAdapter.setmProductList(json.getJSONArray("Data"));
					mAdapter.notifyDataSetChanged();
					break;
				case 283:
					// A failed page steps back, never below 1, so the next pull-up requests it
					// again.
					if(mPage>1){
						mPage --;
					}
					break;
				case 0:
					if(mPage>1){
						mPage --;
					}
					if (task != null) {
						task.cancel(true);
						task = null;
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally{
				// Clearing task on every outcome lets the next pull start a request, since
				// runGainUserShareOrderListTask only runs while task is null.
				task = null;
				pull_ref_product_list.onRefreshComplete();
			}
		}
	};
	
	private void runGainUserShareOrderListTask() {
		if (task == null) {
			LoadingDialog.showProgressDialog(mContext);
			task =new GainUserShareOrderListTask(mContext, handler);
			// The page number is the only parameter, sent as text.
			String[] params={mPage+""};
			task.execute(params);
		}
	}

	private void initTopBar(){		
		tv_top_title = (TextView)findViewById(R.id.tv_top_title);
		tv_top_title.setVisibility(View.VISIBLE);
		tv_top_title.setText(getString(R.string.wish_see_my_share_order));
		ll_back = (LinearLayout) findViewById(R.id.ll_back);		
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(mListener);
	}
	
	private class MyClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_back:
				finishWithAnim();
				break;
			case R.id.btn_add:
				JSONObject json;
				try {
					// Uses the position stored by the last btn_select click; JSON errors are only
					// logged and the screen stays open.
					json = mAdapter.getmProductList().getJSONObject(mAdapter.getmSelected());
					mCallBack.onChooseProductCallBack(json);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_select:
				v.setSelected(true);
				// The tag is read as an Integer row position.
				mAdapter.setmSelected((Integer)v.getTag());
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
		
	}
	
}
