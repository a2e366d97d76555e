/*
 * Lists strategy objects from a JSONArray held by reference, one TextView row each showing
 * "Title". A missing title shows as empty text.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelix.R;

import org.json.JSONArray;

/** A task's help list (GainStrategyList): the title of each strategy page. */
public class TaskHelperAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mItems;

	public TaskHelperAdapter(Context context, JSONArray items) {
		mContext = context;
		mItems = items;
	}

	/**
	 * Swaps the array without notifying; the caller calls notifyDataSetChanged so the list redraws
	 * with the new count.
	 */
	public void setData(JSONArray items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length();
	}

	@Override
	public Object getItem(int position) {
		return mItems.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_helper, null);
		}
		((TextView) convertView.findViewById(R.id.tv_strategy_title)).setText(mItems.optJSONObject(position).optString("Title"));
		return convertView;
	}
}
