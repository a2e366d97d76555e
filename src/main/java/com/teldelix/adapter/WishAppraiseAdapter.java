/*
 * Binds each comment object of the JSONArray to a row. The portrait is loaded from
 * Contents.url_image joined with the "portrait" path, using UILApplication.setOptions(90), and the
 * name and comment fill two TextViews. Fields are read with getString, so a row missing any of
 * them stops binding at that field.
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
import com.teldelix.util.Contents;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The commenters of a wish, one cell each: portrait (a relative path), name and comment.
 */
public class WishAppraiseAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mJsonArray;

	public WishAppraiseAdapter(Context context, JSONArray jsonArray) {
		mContext = context;
		mJsonArray = jsonArray;
	}

	/** Does not redraw; the caller calls notifyDataSetChanged. */
	public void updateData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return mJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns the raw element, or null when the position is out of range.
		return mJsonArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflating without a parent root means the item layout's own root layout parameters are not
	 * applied; the annotation silences the lint warning about that.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wish_appraise, null);
		}
		try {
			JSONObject json = mJsonArray.getJSONObject(position);
			ImageLoader.getInstance().displayImage(Contents.url_image + json.getString("portrait"),
					(ImageView) convertView.findViewById(R.id.iv_portrait), UILApplication.setOptions(90));
			((TextView) convertView.findViewById(R.id.tv_name)).setText(json.getString("commenterName"));
			((TextView) convertView.findViewById(R.id.tv_content)).setText(json.getString("content"));
		} catch (JSONException e) {
			// The exception is only printed. The row keeps what the earlier steps, or an earlier
			// bind of a recycled view, left in it.
			e.printStackTrace();
		}
		return convertView;
	}
}
