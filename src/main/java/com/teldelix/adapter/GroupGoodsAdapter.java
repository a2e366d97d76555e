/*
 * Feeds a list of group-buy goods from a JSON array into rows of item_group_goods, one JSON object
 * per row. getView inflates a row once and keeps its child views in an ItemGroupGoods holder set
 * as the row's tag. On every call it resets those views, then fills the title, price, sold count
 * and image from the object at that position. The array is read directly on each call, so swapping
 * it with seeData changes what later getCount and getView calls show.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupGoodsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Must not be null: getCount calls length() on it without a check, and getView reads each
	 * position's object from it.
	 */
	private JSONArray jsonArrayGroupGoods;
	private Context mContext;
	private static final String TAG = "GroupGoodsAdapter";

	public GroupGoodsAdapter(JSONArray jsonArrayGroupGoods, Context mContext) {
		this.jsonArrayGroupGoods = jsonArrayGroupGoods;
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}

	/**
	 * Only replaces the held reference; rows already on screen keep their content until the list
	 * asks for views again, for example after notifyDataSetChanged.
	 */
	public void seeData(JSONArray jsonArrayGroupGoods) {
		this.jsonArrayGroupGoods = jsonArrayGroupGoods;
	}

	@Override
	public int getCount() {
		return jsonArrayGroupGoods.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemGroupGoods itemGoods;

		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// child views are looked up once and kept in the holder; a recycled row gives its holder
		// back through getTag.
		if (convertView == null) {
			itemGoods = new ItemGroupGoods();
			convertView = mInflater.inflate(R.layout.item_group_goods, null);
			itemGoods.ivleftimage = (ImageView) convertView
					.findViewById(R.id.img_left);
			itemGoods.frameleft = (FrameLayout) convertView
					.findViewById(R.id.frame_left);
			itemGoods.tv_left_goodsname = (TextView) convertView
					.findViewById(R.id.tv_left_goodsname);
			itemGoods.tv_left_price = (TextView) convertView
					.findViewById(R.id.tv_left_price);
			itemGoods.tv_left_salenum = (TextView) convertView
					.findViewById(R.id.tv_left_salenum);
			// Runs only when a row is first inflated, and it is applied to the new row.
			TypefaceHelper.getInstance().setTypeface(convertView,
					TypefaceHelper.FONT_BOLD);
			convertView.setTag(itemGoods);
		} else {
			itemGoods = (ItemGroupGoods) convertView.getTag();
		}
		// A missing or wrongly typed key throws, which skips the remaining fields. The fields are
		// cleared first so a recycled row shows none of the previous item's text or image.
		itemGoods.tv_left_goodsname.setText("");
		itemGoods.tv_left_price.setText("");
		itemGoods.tv_left_salenum.setText("");
		// Cancelling the pending load stops an image requested for this view's earlier item from
		// arriving after the new one is set.
		ImageLoader.getInstance().cancelDisplayTask(itemGoods.ivleftimage);
		itemGoods.ivleftimage.setImageDrawable(null);
		try {
			JSONObject joleft = jsonArrayGroupGoods.getJSONObject(position);
			itemGoods.tv_left_goodsname.setText(joleft
					.getString("Article_Title"));
			// The price is shown as given, so 12.9 displays as the unit string followed by 12.9.
			itemGoods.tv_left_price.setText(mContext
					.getString(R.string.groupbuy_money_unit)
					+ joleft.getString("Article_Sell_Price"));
			// Virtual_Sell is read as an int and appended after the sold label, so 35 shows as
			// that label followed by 35; a non-numeric value throws and leaves this view empty.
			itemGoods.tv_left_salenum.setText(mContext
					.getString(R.string.groupbuy_has_sold)
					+ String.valueOf(joleft.getInt("Virtual_Sell")));
			// The image URL is read last, so any earlier missing key also leaves the image
			// cleared.
			String productImage = joleft.getString("Article_Img_X");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, itemGoods.ivleftimage,
					options);

		} catch (JSONException e) {
			// The exception is only logged; the row is still returned with whatever fields were
			// set before the failure.
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	/**
	 * Holder for one row's child views, stored as the row tag so a recycled row skips the
	 * findViewById lookups.
	 */
	class ItemGroupGoods {
		ImageView ivleftimage;
		TextView tv_left_goodsname;
		TextView tv_left_price;
		TextView tv_left_salenum;
		FrameLayout frameleft;
	}
}
