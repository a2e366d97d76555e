/*
 * Binds a JSON array of order objects to list rows, each showing the product image, title, price,
 * quantity and two action buttons. The array arrives through addJsonArray and is read by index in
 * getView, which copies the row's object into the shared item field before filling the recycled
 * view holder. The first button opens ActRefund with the row's whole JSON as a string extra. The
 * second starts an ExpediteTask with the row's order number. remove drops one entry and refreshes
 * the list; addJsonArray only swaps the array.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.ActRefund;
import com.teldelix.activity.BaseActivity;
import com.teldelix.task.ExpediteTask;
import com.teldelix.typeface.TypefaceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的心愿
 */
@SuppressLint({ "InflateParams", "NewApi" })
public class WishNeedAdapter extends BaseAdapter {
	// Stays null until addJsonArray is called, and getCount reports 0 while it is null.
	private JSONArray					mItems;
	private LayoutInflater				inflater;
	private ImageLoader					mImageLoader;
	private android.content.Context	mContext;

	public WishNeedAdapter(android.content.Context context) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		// Copies BaseActivity's static loader once, so later reassignment of that field is not
		// seen here.
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			// Android's JSONArray.get throws for an index outside the array, which is caught here,
			// so such a position yields null.
			item = mItems.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		// Later entries shift down by one index, so rows must be rebound; notifying the adapter
		// makes the list call getView again.
		mItems.remove(position);
		notifyDataSetChanged();
	}

	public void addJsonArray(JSONArray items) {
		// The array is stored without notifyDataSetChanged, so the caller must notify for the list
		// to redraw with the new data.
		mItems = items;
	}

	// Shared by every getView call; each call overwrites it with its own row before binding.
	JSONObject	item;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// If this lookup throws, item still holds the object stored by the previous getView
			// call.
			item = (JSONObject) mItems.get(position);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ViewHolder holder;
		if (convertView == null) {
			// No parent is passed, so layout params from the row's root are not applied against
			// the list.
			convertView = inflater.inflate(R.layout.layout_waitdelivery_item, null);
			// Applies the normal typeface to the newly inflated row.
			TypefaceHelper.getInstance().setTypeface((ViewGroup) convertView, TypefaceHelper.FONT_NORMAL);
			holder = new ViewHolder();
			holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mColors = (TextView) convertView.findViewById(R.id.colors);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price);
			holder.mSize = (TextView) convertView.findViewById(R.id.size);
			holder.mCount = (TextView) convertView.findViewById(R.id.count);
			holder.mExplain = (TextView) convertView.findViewById(R.id.explain);
			holder.mExplain2 = (TextView) convertView.findViewById(R.id.explain2);
			holder.mWaitPay = (TextView) convertView.findViewById(R.id.wait_pay);
			holder.mSignFor = (TextView) convertView.findViewById(R.id.sign_for);
			holder.mOrders1Btn = (TextView) convertView.findViewById(R.id.orders1_btn);
			holder.mOrders2Btn = (TextView) convertView.findViewById(R.id.orders2_btn);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the holder found on its first inflation instead of calling
			// findViewById again.
			holder = (ViewHolder) convertView.getTag();
		}
		if (item != null) {
			try {
				// getString throws when a key is missing, and the catch below then skips every
				// later binding, so a recycled row keeps the texts and listeners of the row it
				// last showed.
				String httpUrl = item.getString("productImage_300_300");
				final String itemInfo = item.getString("product");
				final String orderNo = item.getString("orderNo");
				// the row's own item, so the click handler does not see a later row's data
				final JSONObject rowItem = item;
				holder.mTitle.setText(itemInfo);

				// The image address is passed as stored in the JSON, with no prefix added.
				mImageLoader.displayImage(httpUrl, holder.mHttpImage);

				//颜色
				holder.mColors.setText("颜色：" + item.getString("paymentid"));
				// 价格
				holder.mPrice.setText("价格：" + item.getString("productPrice"));
				holder.mSize.setText("尺码：" + item.getString("paymentid"));
				holder.mCount.setText("数量：" + item.getString("quantity"));

				holder.mExplain.setText(item.getString("product"));
				holder.mExplain2.setText(item.getString("product"));
				holder.mWaitPay.setText("待付：" + item.getString("productPrice"));
				// Both listeners are set on every bind, so a recycled row never keeps a handler
				// for the row it showed before.
				holder.mOrders1Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent();
						mIntent.setClass(mContext, ActRefund.class);
						Bundle mExtras = new Bundle();
						mExtras.putString("weidain_xml", rowItem.toString());
						mIntent.putExtras(mExtras);
						mContext.startActivity(mIntent);

					}
				});

				holder.mOrders2Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new task is built on each click, carrying only this row's order
						// number.
						new ExpediteTask(mContext).execute(orderNo);
					}

				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	// Holds the row's child views, found once at inflation and reused each time the row is
	// recycled.
	class ViewHolder {
		ImageView	mHttpImage;
		TextView	mTitle, mColors, mPrice, mSize;
		TextView	mCount, mExplain, mExplain2, mWaitPay, mSignFor;
		TextView	mOrders1Btn, mOrders2Btn;
	}
}
