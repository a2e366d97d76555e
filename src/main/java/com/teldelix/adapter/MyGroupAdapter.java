/*
 * Reuses GroupBuyAdapter's rows, built with a first argument of 1, and adds a click that opens
 * MyDetailGroupBuyActivity with the row's "guid". setData replaces both this array, which the
 * click reads, and the parent's array through updateData, so the two stay aligned.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.teldelix.activity.MyDetailGroupBuyActivity;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的拼团: GroupBuyAdapter's group buy rows; a row opens the group's detail by its "guid".
 */
public class MyGroupAdapter extends GroupBuyAdapter {
	private JSONArray groups;
	private Context context;

	public MyGroupAdapter(JSONArray groups, Context context) {
		super(1, groups, new WeakReference<Context>(context));
		this.groups = groups;
		this.context = context;
	}

	public void setData(JSONArray groups) {
		this.groups = groups;
		updateData(1, groups);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// The listener is set on every bind and replaces a recycled row's listener. It reads the
		// array at click time, and a missing "guid" or index only prints the JSONException, so
		// nothing opens.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(context, MyDetailGroupBuyActivity.class);
					intent.putExtra("guid", groups.getJSONObject(position).getString("guid"));
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return row;
	}
}
