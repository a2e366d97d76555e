/*
 * Binds a JSON array of order items into list rows of item_order_visit, one row per array element.
 * A new row has its child views looked up and its fonts applied once, then caches them in an
 * ItemView tag. Every bind clears the price and the image before it fills in the description, the
 * line total and the product image. Any exception during binding is swallowed, and the row is
 * returned as far as it got.
 */
package com.teldelix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.util.Contents;
import com.teldelix.util.FontUtil;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitOrderAdapter extends BaseAdapter {

	/**
	 * Public so callers can replace the data; it must be non-null for getCount.
	 */
	public JSONArray value = null;

	BaseActivity activity = null;

	public VisitOrderAdapter(BaseActivity act, JSONArray val) {
		activity = act;
		this.value = val;
	}

	@Override
	public int getCount() {
		return this.value.length();
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ItemView itemView;
		try {

			// Fonts are set only when a row is inflated, since recycled rows keep them.
			if (convertView == null) {

				itemView = new ItemView();
				try {

					convertView = LayoutInflater.from(activity).inflate(R.layout.item_order_visit, null);
					itemView.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
					
					itemView.tv_shop = (TextView) convertView.findViewById(R.id.tv_shop);

					itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

					itemView.tv_ship = (TextView) convertView.findViewById(R.id.tv_ship);

					itemView.tv_confirm = (TextView) convertView.findViewById(R.id.tv_confirm);
					
					itemView.iv_order = (ImageView) convertView.findViewById(R.id.iv_order);

					FontUtil.setFont(itemView.tv_des, activity,"fonts/zhunyuan.ttf");
					FontUtil.setFont(itemView.tv_shop, activity,"fonts/xiyuan.ttf");
					FontUtil.setFont(itemView.tv_price, activity,"fonts/xiyuan.ttf");
					FontUtil.setFont(itemView.tv_ship, activity,"fonts/xiyuan.ttf");
					FontUtil.setFont(itemView.tv_confirm, activity,"fonts/xiyuan.ttf");
					convertView.setTag(itemView);
				} catch (Exception e) {
					// If inflation or lookup throws, whatever convertView holds at that point is
					// returned without any data bound.
					return convertView;
				}
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			// Clearing the price and cancelling the pending image load first keeps a recycled row
			// from showing the previous order's price or an image that arrives late.
			itemView.tv_price.setText("");
			ImageLoader.getInstance().cancelDisplayTask(itemView.iv_order);
			itemView.iv_order.setImageDrawable(null);
			JSONObject jo = this.value.getJSONObject(arg0);
			
			itemView.tv_des.setText(jo.getString("product"));
			itemView.tv_shop.setText("");
			// The line total is quantity times unit price: quantity 2 at 9.5 gives 19.0, shown
			// after the currency unit string as a Double, so whole totals still print with .0.
			Double price = jo.getInt("quantity") * jo.getDouble("productPrice");
			itemView.tv_price.setText(activity.getString(R.string.common_money_unit) + price);
			
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The image path in the JSON is relative and is prefixed with Contents.url_image.
			imageLoader.displayImage(Contents.url_image + jo.getString("productImage"), itemView.iv_order, options);
		} catch (Exception e) {
		}

		return convertView;
	}

	private class ItemView {
		TextView tv_des;
		TextView tv_shop;
		TextView tv_price;
		TextView tv_ship;
		TextView tv_confirm;
		ImageView iv_order;
	}
}
