/*
 * Builds one row per product object in a JSONArray, inflating a fresh row on each call and hiding
 * the row's checkbox. updateData only swaps the array, so callers must call notifyDataSetChanged
 * themselves. getItem returns the raw entry, or null when the index is out of range.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The goods of the product library in AddNewGoodsActivity2: picture, name, price, rebate and sales
 * of each ({id, productName, productPrice, sales, productImage, stock, rebates}).
 */
public class AddNewGoodsAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mJsonArray;

	public AddNewGoodsAdapter(Context context, JSONArray jsonArray) {
		mContext = context;
		mJsonArray = jsonArray;
	}

	public void updateData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return mJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return mJsonArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_goods, parent, false);
		// The checkbox of the shared row layout is always hidden here.
		view.findViewById(R.id.cb_add_good).setVisibility(View.GONE);
		try {
			// A missing key stops filling at that point; the error is logged and the row is
			// returned partly filled.
			JSONObject json = mJsonArray.getJSONObject(position);
			ImageLoader.getInstance().displayImage(json.getString("productImage"), (ImageView) view.findViewById(R.id.iv_header),
					UILApplication.setOptions());
			((TextView) view.findViewById(R.id.tv_name)).setText(json.getString("productName"));
			((TextView) view.findViewById(R.id.tv_price)).setText("价格：" + json.getString("productPrice") + "元");
			((TextView) view.findViewById(R.id.tv_sales)).setText("返利：" + json.getString("rebates") + "元  销量：" + json.getString("sales") + "件");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
}
