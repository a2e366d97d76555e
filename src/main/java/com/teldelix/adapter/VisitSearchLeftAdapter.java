/*
 * Shows a list of categories from a JSON array, each row a single text view in a custom font. The
 * row whose position equals the public index field is drawn in red, and all other rows in the
 * default description color. It can be built with either an activity or a fragment, and the one
 * given receives row clicks. Each row's JSON object is given its list position under "index" and
 * set as the text view's tag, so the click handler can read which category was tapped.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.activity.BaseFragment;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitSearchLeftAdapter extends BaseAdapter {

	BaseFragment fragment = null;
	BaseActivity activity = null;

	public JSONArray value = null;

	/**
	 * Position of the highlighted row; changing it takes effect the next time rows are bound.
	 */
	public int index = 0;
	
	Context mContext = null;

	public VisitSearchLeftAdapter(BaseActivity act, JSONArray val, int i) {
		activity = act;
		this.value = val;
		this.index = i;
		this.mContext = act;
	}

	public VisitSearchLeftAdapter(BaseFragment fra, JSONArray val, int i) {
		fragment = fra;
		this.value = val;
		this.index = i;
		this.mContext = fragment.getActivity();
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

			if (convertView == null) {

				itemView = new ItemView();
				try {

					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_search_left, null);
					itemView.tv_category = (TextView) convertView
							.findViewById(R.id.tv_category);

					FontUtil.setFont(itemView.tv_category, mContext,"fonts/xiyuan.ttf");

					convertView.setTag(itemView);
				} catch (Exception e) {
					return convertView;
				}
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			JSONObject jo = this.value.getJSONObject(arg0);
			// optString leaves the row's text blank when Name is missing, rather than ending the
			// bind as getString would.
			itemView.tv_category.setText(jo.optString("Name"));

			if (this.index == arg0) {

				// Both branches set a color because a recycled row keeps the color of the row it
				// last showed.
				itemView.tv_category.setTextColor(mContext.getResources()
						.getColor(R.color.top_background_red));
			} else {

				itemView.tv_category.setTextColor(mContext.getResources()
						.getColor(R.color.default_text_description));
			}

			jo.put("index", arg0);
			itemView.tv_category.setTag(jo);

			// The activity, when one was given, takes the click; otherwise the fragment does.
			if (activity == null) {
				itemView.tv_category.setOnClickListener(fragment);
			} else {
				itemView.tv_category.setOnClickListener(activity);
			}
		} catch (Exception e) {
		}

		return convertView;
	}

	private class ItemView {
		TextView tv_category;
	}
}
