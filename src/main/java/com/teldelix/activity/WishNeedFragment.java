/*
 * Shows a pull-to-refresh list fed by two background tasks: one loads gift products, the other
 * loads wishes page by page. Both tasks report back through mHandler, which dismisses the loading
 * dialog, clears the finished task field and hands the JSON text to refreshWishProduct or
 * refreshWishList. Each task field also acts as a busy flag. A run method starts a task only while
 * its field is null, so the handler and the stop methods must null it again before another request
 * can go out. The page counter is advanced before a request and stepped back when a response
 * brings no data.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.WishListAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.dialog.WishTipDialog;
import com.teldelix.task.WishListTask;
import com.teldelix.task.WishingProductTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class WishNeedFragment extends BaseFragment {
	
	private static final String TAG="WishNeedFragment";
	
    // Static, so another screen can ask for a reload through setNeedRefresh before this fragment
    // resumes; onResume uses the flag and then clears it.
    private static boolean mNeedRefresh=false;

	private View rootView;
	private PullToRefreshListView lv_wish;
	ListView actualListView;
	private WishListAdapter mWishListAdapter;

	// Empty arrays handed to the adapter when it is built; refreshWishProduct later replaces
	// mGiftValue with the server's array.
	JSONArray mGiftValue = new JSONArray();
	JSONArray mWishValue = new JSONArray();
	// One-based page of wishes sent with the next WishListTask; pull-up increments it and failed
	// loads decrement it again.
	int page = 1;

	WishListTask wishListTask;


	WishingProductTask wishingProductTask;

	
	// Cancelling and nulling the field lets runWishingProductTask start a new request, because its
	// guard only runs a task while the field is null.
	private void stopWishingProductTask(){
		if(wishingProductTask != null){
			wishingProductTask.cancel(true);
			wishingProductTask = null;
		}
	}

	private void stopWishListTask(){
		if(wishListTask != null){
			wishListTask.cancel(true);
			wishListTask = null;
		}
	}

    private void stopAllTask(){
    	if(wishingProductTask != null){
    		wishingProductTask.cancel(true);
    		wishingProductTask = null;
    	}
		if(wishListTask != null){
			wishListTask.cancel(true);
			wishListTask = null;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mywish, container, false);
		TypefaceHelper.getInstance().setTypeface(rootView, TypefaceHelper.FONT_BOLD);
		mContext = getActivity();
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initView builds lv_wish and the adapter that initEvent and the task
		// responses use, so the tasks start last.
		initView(rootView);
		initEvent();
		initValue();
	}

    public static void setNeedRefresh(boolean needRefresh)
    {
        mNeedRefresh=needRefresh;
    }
    
    public void onResume() {
    	Log.d(TAG, "onResume===mNeedRefresh:"+mNeedRefresh);
		// Reloads whatever page value is current, which is not necessarily page 1.
		if (mNeedRefresh)
		{
			runWishListTask();
			mNeedRefresh = false;
		}
		super.onResume();
	};

	private void initView(View v) {
		lv_wish = (PullToRefreshListView) v.findViewById(R.id.lv_wish);
		lv_wish.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = lv_wish.getRefreshableView();

		mWishListAdapter = new WishListAdapter(mContext, mGiftValue, mWishValue);
		actualListView.setAdapter(mWishListAdapter);

	}

	private void initEvent() {
		lv_wish.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads the gift products and restarts the wishes from page 1.
				runWishingProductTask();
				page = 1;
				runWishListTask();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				runWishListTask();
			}
		});
	}

	/**
	 * @Description: 许愿之前的提醒
	 **/

	protected void onShowWishTips() {
		// When the wishRemind flag reads false, the tip dialog is shown instead of going straight
		// to AddWishActivity.
		if (!SharedPreferencesUtil.getInstance(mContext).getBooleanValue("wishRemind")) {
			WishTipDialog mDialog = new WishTipDialog(mContext);
			mDialog.show();
		} else {
			Intent intent = new Intent(mContext, AddWishActivity.class);
			mContext.startActivity(intent);
		}
	}

	private void initValue() {
		runWishingProductTask();
		runWishListTask();
	}

	private void runWishingProductTask() {
		if (wishingProductTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			wishingProductTask = new WishingProductTask(mContext, mHandler);
			wishingProductTask.execute();

		}
	}

	private void runWishListTask() {
		if (wishListTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			wishListTask = new WishListTask(mContext, mHandler);
			// Sends the page as text plus an empty second parameter.
			wishListTask.execute(String.valueOf(page), "");
		}

	}


	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Any exception below, such as invalid JSON or a missing ResultCode, Data or Message
			// key, lands in the catch and shows the timeout toast.
			try {

				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				// Code 264 routes to the gift list, 265 replaces the wish list and 276 merges into
				// it; code 0 stops both tasks and ends the refresh animation.
				case 264:
					stopWishingProductTask();
					refreshWishProduct(msg.obj);
					break;
				case 265:
					stopWishListTask();
					refreshWishList(msg.obj, false);
					break;
				case 276:
					stopWishListTask();
					refreshWishList(msg.obj, true);
					break;
				case 0:
					stopAllTask();
					lv_wish.onRefreshComplete();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				}

			} catch (Exception e) {
				Log.e(TAG, e.toString());
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}
		};

	};

	private void refreshWishProduct(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			// Data must be present, must not be the literal text null and must not be empty;
			// otherwise the server's Message is shown and the gifts stay as they were.
			if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 0) {

				mGiftValue = jo.getJSONArray("Data");

				Log.i(TAG,"mGiftValue:"+mGiftValue.toString());

				mWishListAdapter.setGiftData(mGiftValue);
				mWishListAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(mContext,  jo.getString("Message"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void refreshWishList(Object obj, boolean refresh) throws Exception {
		// A missing response undoes the page step, so the next pull-up asks for the same page
		// again.
		if (obj == null) {
			page--;
			lv_wish.onRefreshComplete();
			return;
		}
		JSONObject jo = new JSONObject(obj.toString());
		if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 0) {

			JSONArray jsonArray = jo.getJSONArray("Data");

			if(!refresh){
				
				mWishListAdapter.setWishData(jsonArray);
				mWishListAdapter.notifyDataSetChanged();
								
			}else{
			
				// append only items not already in the list
				JSONArray wishArray = mWishListAdapter.getWishData();
				
				int index = wishArray.length();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Duplicates are found by comparing JSON text: an item is skipped when its
					// serialized form appears anywhere in the serialized existing array. Example:
					// with 3 stored wishes and 2 new ones, one of them already present, index
					// starts at 3, one item is put at 3, and 4 wishes remain.
					if(!wishArray.toString().contains(jsonArray.get(i).toString())){
					
						wishArray.put(index, jsonArray.get(i));
						index ++;	
					}
				}

				mWishListAdapter.setWishData(wishArray);
				mWishListAdapter.notifyDataSetChanged();
			}
			lv_wish.onRefreshComplete();
		} else {
			Toast.makeText(mContext,  jo.getString("Message"), Toast.LENGTH_SHORT).show();
			// Rolls back the page step, e.g. a page 3 that returns no data sets page back to 2.
			page--;
			lv_wish.onRefreshComplete();
		}
	}

	@Override
	public void onDestroyView() {
		// Both fields are nulled here, so a recreated view can start fresh requests.
		stopAllTask();
		super.onDestroyView();
	}
}
