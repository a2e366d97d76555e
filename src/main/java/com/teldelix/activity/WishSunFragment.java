/*
 * Shows shared wish posts in a single-column grid below a header with two buttons, loading more
 * pages when the user pulls from the end. runWishDataTask starts a WishSunTask for the current
 * page, and handler receives the reply. Code 266 merges the Data array into mSunJsonArray and the
 * adapter, and code 267 steps the page back with a toast. Whatever the outcome, the handler's
 * finally block dismisses the loading dialog, ends the refresh animation and cancels and clears
 * the task, and that is what lets the next request start. Row clicks open a detail screen, and row
 * buttons use their tag as an index into mSunJsonArray.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teldelix.R;
import com.teldelix.adapter.WishSunAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.task.WishSunTask;
import com.teldelix.ui.widget.GridViewWithHeaderAndFooter;
import com.teldelix.ui.widget.PullToRefreshGridViewHeaderAndFooter;
import com.teldelix.util.UiUtils;
import com.teldelix.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class WishSunFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>, AdapterView.OnItemClickListener {

    // Static, set from elsewhere through setNeedRefresh; onResume clears it and reloads page 1.
    private static boolean needRefresh=false;
    
    private View rootView;
	private PullToRefreshGridViewHeaderAndFooter mPullGridViewHeaderAndFooter;

	private WishSunAdapter mAdapter;

	private int pageindex = 1;
	// Sent with each request as the page size.
	private int pagesize = 10;
	// Holds every loaded row across pages; the row buttons index into it directly.
	private JSONArray mSunJsonArray = new JSONArray();
	private WishSunTask mWishSunTask;
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {

			try {
				JSONObject jsonObject = null;

				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}

				switch (msg.what) {
				case 266:
					onJsonProcessing(jsonObject);
					mPullGridViewHeaderAndFooter.onRefreshComplete();
					break;

				case 267:
					if (pageindex > 1) {
						pageindex--;
					}
					UiUtils.ToastMessage(getActivity(),getString(R.string.get_sell));
					mPullGridViewHeaderAndFooter.onRefreshComplete();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// The page is stepped back here unless the 267 branch already did it, so a failed
				// page is requested again on the next pull.
				if (msg.what != 267 && pageindex > 1) {
					pageindex--;
				}
				// getString needs an attached fragment, so the toast is skipped once the fragment
				// has been removed.
				if (WishSunFragment.this.isAdded()) {
					UiUtils.ToastMessage(getActivity(), getString(R.string.common_network_timeout));
				}
			}finally {
				LoadingDialog.dismissProgressDialog();
				mPullGridViewHeaderAndFooter.onRefreshComplete();	
				// Cancelling and nulling mWishSunTask on every message lets runWishDataTask start
				// the next request.
				stopAllTask();
			}
		};

		private void onJsonProcessing(JSONObject jsonObject) {
			try {
				JSONArray jsonData = jsonObject.getJSONArray("Data");
				Log.e("WishSunFragment", "size====" + jsonData.length());
				

				// Later pages are added to the stored array and page 1 replaces it. Example: with
				// 10 rows held and page 2 bringing 10, the array holds 20, and the whole array
				// goes to the adapter.
				if (pageindex > 1) {
					for (int i = 0; i < jsonData.length(); i++) {
						mSunJsonArray.put(jsonData.get(i));
					}
				} else {
					mSunJsonArray =jsonData;
				}
				mAdapter.addJsonArray(mSunJsonArray);
					
			} catch (JSONException e) {
				// Missing Data steps the page back so the same page is asked for again.
				if (pageindex > 1) {
					pageindex--;
				}
				e.printStackTrace();
			}

		}

		private void stopAllTask() {
			if(mWishSunTask != null){
				mWishSunTask.cancel(true);
				mWishSunTask = null;
			}
		}
	};

    public static void setNeedRefresh (boolean needFresh){
    	needRefresh = needFresh;
    }
    

   
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_wishsun, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext is set before initView, which uses it for the header height and the header
		// intents.
		mContext = getActivity();
		initView(rootView);
	}

	private void runWishDataTask(String ownerID) {

		if (mWishSunTask == null) {
			// Only the first page shows the loading dialog; later pages rely on the pull
			// indicator.
			if (pageindex <= 1) {
				LoadingDialog.showProgressDialog(getActivity(), handler);
			}
			mWishSunTask = new WishSunTask(getActivity(), handler);
			// Parameters are page, page size and owner ID; every call here passes an empty owner
			// ID.
			String[] params = {pageindex + "", pagesize + "", ownerID};
			mWishSunTask.execute(params);
		}else{
			// A request is already running, so no new one is started.
			LoadingDialog.dismissProgressDialog();
		}
	}

	private void initView(View view) {
		mPullGridViewHeaderAndFooter = (PullToRefreshGridViewHeaderAndFooter) view.findViewById(R.id.pull_gridview);
		// Only pulling from the end is enabled, so onRefresh always loads the next page.
		mPullGridViewHeaderAndFooter.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullGridViewHeaderAndFooter.getRefreshableView().setNumColumns(1);
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_sun_header, null);
		
		// The header is 230 dp tall, converted to pixels for the layout params.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ZteUtil.dip2px(mContext, 230));
		header.setLayoutParams(ll);
		header.findViewById(R.id.sun_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, AddWishSunActivity.class);
				mContext.startActivity(intent);
			}
		});
		header.findViewById(R.id.sun_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().startActivity(new Intent(getActivity(),MyWishSunActivity.class));
			
			}
		});
		mPullGridViewHeaderAndFooter.getRefreshableView().addHeaderView(header);
		
		mAdapter = new WishSunAdapter(getActivity(),listener);
		mPullGridViewHeaderAndFooter.getRefreshableView().setAdapter(mAdapter);
		mPullGridViewHeaderAndFooter.setOnRefreshListener(this);
		mPullGridViewHeaderAndFooter.getRefreshableView().setOnItemClickListener(this);
		runWishDataTask("");
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// position 0 is the header view
		if (i > 0) {
			JSONObject jsonItem = (JSONObject) mAdapter.getItem(i-1);
			Intent intent = new Intent(getActivity(),WishSunInfoActivity.class);
			try {
				// The share order ID travels under the weidain_xml extra; if the key is missing,
				// the activity still starts without it.
				intent.putExtra("weidain_xml", jsonItem.getString("shareOrderID"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getActivity().startActivity(intent);
		}
	}
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The clicked view's tag holds the row index into mSunJsonArray.
			int i = (Integer)view.getTag();
			switch (view.getId()){
				case R.id.user_header:
					onShopInfo(i);
					break;

				case R.id.wish_share:
					onShareWishsun(i);
					break;

			}
		}
	};

	private void onShareWishsun(int i) {
		JSONObject jsonObjectProduct;
		try {
			// Any missing key stops the share with no message, since the exception is only logged.
			jsonObjectProduct = mSunJsonArray.getJSONObject(i);
			String productImage = jsonObjectProduct.getString("productPic");

			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

				@Override
				public void onClick(int itembtn) {
				}
			};
			
			String shareContent;
			String shareUrl = jsonObjectProduct.getString("shareUrl");
			getResources().getString(R.string.myshop_share_text);
			String ownerName = jsonObjectProduct.getString("ownerName");
			String productName = jsonObjectProduct.getString("productName");
			
			// The share text joins the owner name, the wishsun_share_title string and the product
			// name with nothing between them.
			shareContent = ownerName + getResources().getString(R.string.wishsun_share_title) + productName;
			
			OnekeyShare oks = setShareParam(shareContent, "", productImage, shareUrl, shareDialogOnClickListener, true, "", "", "", "", "");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onShopInfo(int i) {
		try {
			JSONObject jsonObjectProduct = mSunJsonArray.getJSONObject(i);
			Intent intent = new Intent(mContext, WebActivity.class);
			// The title is the shop_info string formatted with the owner name, and the page loaded
			// is ownerUrl.
			intent.putExtra("title", mContext.getString(R.string.shop_info, jsonObjectProduct.getString("ownerName")));
			String ownerUrl = jsonObjectProduct.getString("ownerUrl");
			intent.putExtra("url", ownerUrl);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> pullToRefreshBase) {
		
		// The page is advanced before the request; the handler steps it back if the load fails.
		pageindex++;
		
		runWishDataTask("");

	}
	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh)
        {
			// Cleared first, so one setNeedRefresh call causes a single reload.
			needRefresh=false;
			// Requests page 1 again, which replaces the loaded rows.
			pageindex = 1;
			runWishDataTask("");
        }
	}
}
