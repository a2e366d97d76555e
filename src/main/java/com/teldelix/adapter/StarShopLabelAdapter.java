/*
 * Supplies shop label strings to an AdapterView, one TextView row per string, each inflated from
 * item_star_shop_label. The label list is static, so setLabelList on any instance changes what
 * every instance reports, and setLabelList stores the list without calling notifyDataSetChanged.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelix.R;

import java.util.ArrayList;
import java.util.List;

public class StarShopLabelAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Static and shared by all instances; starts as an empty list, so getCount is 0 until
	 * setLabelList runs.
	 */
	public static List<String> list = new ArrayList<String>();



	public StarShopLabelAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		Log.i("shoplabel", "getCount = " + list.size());
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return addLabelView(position, convertView);
	}

	public void setLabelList(List<String> list){
		// Keeps the caller's list object itself, so later changes to that list show up in getCount
		// and getView.
		StarShopLabelAdapter.list = list;
	}
	
	class LabelView {
		TextView tv_shop_label;
	}

	private View addLabelView(int position, View convertView) {
		LabelView itemView ;
		if (convertView == null || (LabelView) convertView.getTag() == null) {
			convertView =LayoutInflater.from(context).inflate(
					R.layout.item_star_shop_label, null);

			itemView = new LabelView();

			itemView.tv_shop_label = (TextView) convertView
					.findViewById(R.id.tv_shop_label);
		} else {
			itemView = (LabelView) convertView.getTag();
		}
		
		Log.i("shoplabel", "postion = " + position);
		// list.get throws IndexOutOfBoundsException if the list shrank below position since the
		// last getCount.
		Log.i("shoplabel", "label = " + list.get(position));
		itemView.tv_shop_label
		.setText(list.get(position));

		return convertView;
	}

}
