/*
 * Shows a column of search categories and highlights one selected row. The selected index lives in
 * the public positions field, which the constructor sets first. The row at that index gets red
 * text on white, and the others get gray on the bg color. Clicks go to the owning BaseFragment,
 * which receives the row's JSONObject, with an added index field, as the view tag.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.activity.BaseFragment;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "NewApi" })
public class SearchLeftAdapter extends BaseAdapter {
	private BaseFragment fragment = null;
	private JSONArray mItems = null;
	// Index of the highlighted row. A change shows on the next redraw, for example after
	// notifyDataSetChanged.
	public int positions = 0;
	private Context mContext = null;

	public SearchLeftAdapter(BaseFragment fra, int pid) {
		fragment = fra;
		positions = pid;
		// The context is taken from the fragment's activity at construction, so the fragment must
		// already be attached.
		mContext = fragment.getActivity();
	}

	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	public Object getItem(int pos) {
		Object obj = null;
		try {
			obj = mItems.get(pos);
		} catch (Exception e) {

		}
		return obj;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public void remove(int pos) {
		// JSONArray.remove needs API level 19, which the class's NewApi suppression covers.
		// positions is not shifted, so the highlight stays on the same index.
		mItems.remove(pos);
		this.notifyDataSetChanged();
	}

	public void addJsonArray(JSONArray obj) {
		mItems = obj;
		this.notifyDataSetChanged();
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		ItemView itemView = null;
		try {
			if (view == null) {
				itemView = new ItemView();
				// If inflation fails, the method returns at once with view still null.
				try {
					LayoutInflater layoutInflater = LayoutInflater
							.from(mContext);
					view = layoutInflater.inflate(R.layout.item_search_left,
							null);
					itemView.tv_category = (TextView) view
							.findViewById(R.id.tv_category);
					FontUtil.setFont(itemView.tv_category,mContext,"fonts/xiyuan.ttf");
					view.setTag(itemView);
				} catch (Exception e) {
					return view;

				}
			} else {
				itemView = (ItemView) view.getTag();

			}

			JSONObject jo = mItems.getJSONObject(pos);
			// optString does not throw when Name is missing, so the row still gets its colors and
			// click tag.
			itemView.tv_category.setText(jo.optString("Name"));
			// For example, with positions 2, row 2 is drawn red on white and every other row gray
			// on bg.
			if (positions == pos) {
				itemView.tv_category.setTextColor(mContext.getResources().getColor(R.color.red));
				itemView.tv_category.setBackgroundColor(mContext.getResources().getColor( R.color.white));
			} else {
				itemView.tv_category.setTextColor(mContext.getResources().getColor(R.color.gray));
				itemView.tv_category.setBackgroundColor(mContext.getResources().getColor(R.color.bg));
			}
			// Writes index into the array's own JSONObject, so the fragment can read the clicked
			// row's position from the tag.
			jo.put("index", pos);
			itemView.tv_category.setTag(jo);
			itemView.tv_category.setOnClickListener(fragment);

		} catch (Exception e) {
		}
		return view;
	}

	private class ItemView {
		TextView tv_category;
	}
}
