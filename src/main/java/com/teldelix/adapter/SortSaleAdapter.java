/*
 * Lists product results as rows, each inflated from one layout that holds both a horizontal and a
 * vertical card. addData replaces the whole JSON array and setChangeColumns flips a flag; both
 * call notifyDataSetChanged so every visible row is bound again. getView looks up the child views
 * once per new row, caches them in an ItemView tag, then reads id, productPrice, productName,
 * sales and productImage_300_300 from the item and fills whichever card the flag selects. Tapping
 * the shown card opens ActGoodsDetail with the item id.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.ActGoodsDetail;
import com.teldelix.activity.BaseActivity;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SortSaleAdapter extends BaseAdapter {
	/**
	 * Holds the array passed to addData, not a copy; it is null until addData runs, and getCount
	 * reports 0 while it is null.
	 */
	public JSONArray mItems = null;
	private BaseActivity activity;
	/**
	 * When true, rows show the horizontal container; when false, the vertical one. Starts false.
	 */
	private boolean isChangeColumns = false;

	public SortSaleAdapter(BaseActivity act) {
		this.activity = act;
	}

	public void addData(JSONArray items) {
		mItems = items;
		notifyDataSetChanged();
	}

	public void setChangeColumns(boolean isChange) {
		this.isChangeColumns = isChange;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			// A position outside the array throws JSONException, which is printed and becomes a
			// null return.
			o = mItems.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the id, so an id follows the position rather than the item after
		// addData swaps the array.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ItemView itemView;
			// Inflation, view lookups and font setup happen only for a new row; recycled rows
			// reuse the ItemView stored as the tag and keep the fonts set here.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_sort_result0, null);
				itemView.ll_search_resulth = (LinearLayout) convertView
						.findViewById(R.id.ll_search_resulth);
				itemView.ll_search_resultv = (LinearLayout) convertView
						.findViewById(R.id.ll_search_resultv);
				itemView.iv_product = (ImageView) convertView
						.findViewById(R.id.iv_product);
				itemView.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				itemView.tv_sale = (TextView) convertView
						.findViewById(R.id.tv_num);
				itemView.tv_des = (TextView) convertView
						.findViewById(R.id.tv_title);
				FontUtil.setFont(itemView.tv_price, activity,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_des, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_sale, activity, "fonts/xiyuan.ttf");

				itemView.iv_product2 = (ImageView) convertView
						.findViewById(R.id.iv_product2);
				itemView.tv_price2 = (TextView) convertView
						.findViewById(R.id.tv_price2);
				itemView.tv_sale2 = (TextView) convertView
						.findViewById(R.id.tv_num2);
				itemView.tv_des2 = (TextView) convertView
						.findViewById(R.id.tv_title2);
				FontUtil.setFont(itemView.tv_price2, activity,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_des2, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_sale2, activity,
						"fonts/xiyuan.ttf");

				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			// A bad position or a missing key throws here or below; the catch at the end prints it
			// and returns the view without finishing the bind.
			JSONObject jo = mItems.getJSONObject(position);
			// Declared final so the click listeners below can capture it.
			final String Id = jo.getString("id");
			String price = jo.getString("productPrice");
			String name = jo.getString("productName");
			
			
			// Exactly one container is visible; the other is set to GONE so it takes no space.
			if (isChangeColumns) {
				itemView.ll_search_resulth.setVisibility(View.VISIBLE);
				itemView.ll_search_resultv.setVisibility(View.GONE);
				// The price text is the currency unit string followed by the raw price, so a
				// productPrice of "25.00" shows as the unit then 25.00.
				itemView.tv_price.setText(activity
						.getString(R.string.common_money_unit) + price);
				// With sales "12" this reads 已售 12 件.
				itemView.tv_sale.setText("已售 " + jo.getString("sales") + " 件");
				itemView.tv_des.setText(name);
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(
						jo.getString("productImage_300_300"),
						itemView.iv_product);
				
				// A new listener is set on every bind so a recycled row opens the item it now
				// shows, not the one it first held.
				itemView.ll_search_resulth.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(activity,ActGoodsDetail.class);
						intent.putExtra("id", Id);
						activity.startActivity(intent);
					}
				});
			} else {
				itemView.ll_search_resulth.setVisibility(View.GONE);
				itemView.ll_search_resultv.setVisibility(View.VISIBLE);
				itemView.tv_price2.setText(activity
						.getString(R.string.common_money_unit) + price);
				itemView.tv_sale2.setText("已售 " + jo.getString("sales") + " 件");
				itemView.tv_des2.setText(name);
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(
						jo.getString("productImage_300_300"),
						itemView.iv_product2);
				
				itemView.ll_search_resultv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(activity,ActGoodsDetail.class);
						intent.putExtra("id", Id);
						activity.startActivity(intent);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holder for the looked-up child views; fields ending in 2 belong to the vertical card, the
	 * rest to the horizontal one.
	 */
	private class ItemView {
		LinearLayout ll_search_resulth;
		LinearLayout ll_search_resultv;
		ImageView iv_product;
		TextView tv_price;
		TextView tv_des;
		TextView tv_sale;

		ImageView iv_product2;
		TextView tv_price2;
		TextView tv_des2;
		TextView tv_sale2;
	}
}
