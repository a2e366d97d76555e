/*
 * Shows a JSON array of order items as rows of layout_logistics_item, each with a product image,
 * title, two price texts and a delivery address. The caller supplies the array with addJsonArray
 * and can empty it with clear. getCount, getItem and getView read the held array and fall back to
 * 0, null or the current row when it is null or a lookup fails.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class LogisticsAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader mImageLoader = BaseActivity.mImageLoader;
	private JSONArray mItems;

	public LogisticsAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		try {
			return (this.mItems != null) ? mItems.length() : 0;
		} catch (Exception e) {
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		try {
			// Returns null for a null array or a position outside it, because the exception from
			// get is caught.
			return mItems.get(position);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Uses a new empty array rather than null, so getCount gives 0, and notifies the list so it
	 * redraws with no rows.
	 */
	public void clear() {
		this.mItems = new JSONArray();
		notifyDataSetChanged();
	}

	/**
	 * Replaces the held array with the given one without notifying the list.
	 */
	public void addJsonArray(JSONArray array) {
		this.mItems = array;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		try {
			// layout_logistics_item
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_logistics_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mImage = (ImageView) convertView
						.findViewById(R.id.http_image);
				viewHolder.mTitle = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.mOriginalPrice = (TextView) convertView
						.findViewById(R.id.original_price);
				viewHolder.mActualPrice = (TextView) convertView
						.findViewById(R.id.actual_price);
				viewHolder.mLogisticsState = (TextView)convertView.findViewById(R.id.logistics_state);
				// The font is applied only when a row is inflated; recycled rows keep it.
				FontUtil.setFont(viewHolder.mTitle, context,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(viewHolder.mOriginalPrice, context,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(viewHolder.mActualPrice, context,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(viewHolder.mLogisticsState, context,
						"fonts/xiyuan.ttf");
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// If mItems is null or the position is out of range, the exception is caught below and
			// the row is returned as it was, so a recycled row can still show an earlier item.
			JSONObject json = mItems.getJSONObject(position);
			if (json != null) {
				String url = json.optString("productImage_300_300");
				mImageLoader.displayImage(url, viewHolder.mImage);
				viewHolder.mTitle.setText(json.optString("product"));
				String price = json.optString("productPrice");
				// Both price views show the same productPrice value, each after its own fixed
				// label.
				viewHolder.mActualPrice.setText("实卖："+price);
				viewHolder.mOriginalPrice.setText("价格："+price);
				viewHolder.mLogisticsState.setText(json.optString("deliveryAddress"));
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView mImage;
		TextView mTitle;
		TextView mOriginalPrice;
		TextView mActualPrice;
		TextView mLogisticsState;
	}
}
