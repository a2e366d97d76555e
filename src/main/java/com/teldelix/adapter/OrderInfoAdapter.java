/*
 * Feeds a list view with the product lines of one order, each a JSONObject from the array passed
 * to addJsonArray. getView inflates a row only when no recycled view is given, caches its widgets
 * and fonts in a ViewHolders tag, then on every call fills the image, name, price, quantity, specs
 * and offers from the current object. The three action buttons appear only when their flag equals
 * 1. Each visible button carries the row's JSONObject as its tag and sends clicks to the hosting
 * ActOrderInfo2. Until addJsonArray runs, the list reports no rows.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.ActOrderInfo2;
import com.teldelix.activity.BaseActivity;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class OrderInfoAdapter extends BaseAdapter
{	
	/**
	 * Read once from BaseActivity's static loader when the adapter is built.
	 */
	private ImageLoader mImageLoader;
	/**
	 * Holds the object bound by the latest getView call, so it refers to whichever row was bound
	 * last, not to any fixed row.
	 */
	private JSONObject item;
	/**
	 * The activity serves as the inflater source, the font context and the click listener for all
	 * three buttons.
	 */
	private ActOrderInfo2 mContext;
	private JSONArray mItems;
	
	public OrderInfoAdapter(ActOrderInfo2 context)
	{
		mContext = context;
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		// A null array, before addJsonArray has run, gives 0 rows.
		int ret = 0;
		try
		{
			if(mItems != null)
			{
				ret = mItems.length();
			}
		}
		catch(Exception exp)
		{
			
		}
		return ret;
	}

	@Override
	public Object getItem(int arg0) {
		Object obj = null;
		try
		{
			// An out-of-range position or a null array throws inside the try, and null is returned
			// instead.
			obj = mItems.get(arg0);
		}
		catch(Exception exp)
		{
			
		}
		return obj;
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids shift after remove.
		return arg0;
	}
	
	public void remove(int pos)
	{
		// Requires addJsonArray to have run first, since mItems is used without a null check;
		// JSONArray.remove is available from API 19, the level the class is marked with.
		mItems.remove(pos);
		notifyDataSetChanged();
	}
	
	public void addJsonArray(JSONArray jarray)
	{
		// Replaces the whole list rather than appending to it, and keeps the caller's array by
		// reference.
		mItems = jarray;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) 
	{
		// All binding is inside one try, so any exception leaves the row partly filled and returns
		// convertView as it stands.
		try
		{
			item = (JSONObject)mItems.get(position);
			ViewHolders holders;
			
			if(convertView == null)
			{
				// Inflating against root with attachToRoot false takes the parent's layout params
				// without adding the row to it.
				convertView = mContext.getLayoutInflater().inflate(R.layout.layout_order_info_item, root, false);
				holders = new ViewHolders();
				holders.mHttpImages = (ImageView)convertView.findViewById(R.id.http_images);
				holders.mTitle = (TextView)convertView.findViewById(R.id.title);
				holders.mColors = (TextView)convertView.findViewById(R.id.colors);
				holders.mPrice = (TextView)convertView.findViewById(R.id.price);
				holders.mCount = (TextView)convertView.findViewById(R.id.count);
				holders.mGift = (TextView)convertView.findViewById(R.id.gift);
				holders.mSunBtn = (TextView)convertView.findViewById(R.id.sun_btn);
				holders.mAppraiseBtn = (TextView)convertView.findViewById(R.id.appraise_btn);
				holders.mCancelBtn = (TextView)convertView.findViewById(R.id.cancel_btn);
				// Fonts are set only when a row is first inflated, because recycled views keep
				// their typeface.
				FontUtil.setFont(holders.mTitle, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holders.mColors, mContext, "fonts/zhunyuan.ttf");
				FontUtil.setFont(holders.mPrice, mContext, "fonts/zhunyuan.ttf");
				FontUtil.setFont(holders.mCount, mContext, "fonts/zhunyuan.ttf");
				FontUtil.setFont(holders.mGift, mContext, "fonts/zhunyuan.ttf");
				FontUtil.setFont(holders.mSunBtn, mContext, "fonts/zhunyuan.ttf");
				FontUtil.setFont(holders.mAppraiseBtn, mContext, "fonts/zhunyuan.ttf");
				FontUtil.setFont(holders.mCancelBtn, mContext, "fonts/zhunyuan.ttf");
				
				// The tag keeps the holder so the else branch can recover the widgets without
				// searching for them again.
				convertView.setTag(holders);
			}
			else
			{
				holders = (ViewHolders)convertView.getTag();
			}
			// optInt gives 0 for a missing flag, so its button is hidden and binding carries on
			// instead of leaving a recycled row with the order it last showed.
			int isCanJudge = item.optInt("isCanJudge");
			int isCanShow = item.optInt("isCanShow");
			int isCanDrawback = item.optInt("isCanDrawback");
			
			if(isCanJudge == 1)
			{
				holders.mAppraiseBtn.setVisibility(View.VISIBLE);
				// The tag gives the shared listener the object of the line that was pressed.
				holders.mAppraiseBtn.setTag(item);
				holders.mAppraiseBtn.setOnClickListener(mContext);
			}
			else
			{
				// A hidden button drops its listener, but its tag still holds the last object set
				// on it.
				holders.mAppraiseBtn.setOnClickListener(null);
				holders.mAppraiseBtn.setVisibility(View.GONE);
			}
			
			if(isCanShow == 1)
			{
				holders.mSunBtn.setVisibility(View.VISIBLE);
				holders.mSunBtn.setTag(item);
				holders.mSunBtn.setOnClickListener(mContext);
			}
			else
			{
				holders.mSunBtn.setOnClickListener(null);
				holders.mSunBtn.setVisibility(View.GONE);
			}
			
			if(isCanDrawback == 1)
			{
				holders.mCancelBtn.setVisibility(View.VISIBLE);
				holders.mCancelBtn.setTag(item);
				holders.mCancelBtn.setOnClickListener(mContext);
			}
			else
			{
				holders.mCancelBtn.setOnClickListener(null);
				holders.mCancelBtn.setVisibility(View.GONE);
			}
			
			// optString returns an empty string for a missing key, so binding continues instead of
			// jumping to the catch.
			String httpImage = item.optString("productImage_300_300");
			
			mImageLoader.displayImage(httpImage, holders.mHttpImages);		
			
			String title = item.optString("productName");
			
			holders.mTitle.setText((CharSequence)title);
			
			String price = item.optString("productPrice");
			
			// The price gets a fixed label; for example, productPrice "59.00" shows as 价格：59.00.
			holders.mPrice.setText((CharSequence)("价格：" + price));
			
			String colors = item.optString("specs");
			
			// Both branches set visibility because a recycled row may have had this line hidden.
			if(TextUtils.isEmpty(colors))
			{
				holders.mColors.setVisibility(View.GONE);
			}
			else
			{
				holders.mColors.setVisibility(View.VISIBLE);
				holders.mColors.setText((CharSequence)colors);
			}
			
			String count = item.optString("quantity");
			
			// For example, quantity "2" shows as 数量：2.
			holders.mCount.setText((CharSequence)("数量：" + count));
			
			String gifts = item.optString("ordersOffers");
			
			// An empty or missing offers value hides the gift line; otherwise it is shown again
			// and filled.
			if(TextUtils.isEmpty(gifts))
			{
				holders.mGift.setVisibility(View.GONE);
			}
			else
			{
				holders.mGift.setVisibility(View.VISIBLE);
				holders.mGift.setText((CharSequence)gifts);
			}
		}
		catch(Exception exp)
		{
			
		}
		return convertView;
	}
	
	/**
	 * Widget references looked up once per inflated row and reused on every later bind.
	 */
	private class ViewHolders
	{
		ImageView mHttpImages;
		TextView mTitle;
		TextView mColors;
		TextView mPrice;
		TextView mCount;
		TextView mGift;
		TextView mSunBtn;
		TextView mAppraiseBtn;
		TextView mCancelBtn;
	}

}
