/*
 * Shows messages from a JSON array as rows with an image, time, title and short text, reusing rows
 * through a ViewHolder set as the view tag. The caller hands in the array with addItems. getCount,
 * getItem and getView read it and return 0, null or the current row when it is null or a lookup
 * fails. Each getView call sets a fresh click listener holding only that item's URL.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.activity.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists messages. Tapping a row opens its previewurl in WebActivity.
 */
@SuppressLint("NewApi")
public class MsgAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader mImageLoader = BaseActivity.mImageLoader;
	private JSONArray mItems;

	public MsgAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		try {
			return (this.mItems != null) ? mItems.length() : 0;
		} catch (Exception e) {
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		try {
			return mItems.get(position);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Keeps the given array itself, so clearItems later removes entries from the caller's array
	 * too.
	 */
	public void addItems(JSONArray mItems) {
		this.mItems = mItems;
	}

	/**
	 * Empties the held array in place and does not call notifyDataSetChanged.
	 */
	public void clearItems() {
		if (mItems != null && mItems.length() > 0) {
			// Removing from the last index down means no remaining entry shifts before its turn;
			// an ascending loop with remove(i) would skip every other entry.
			for (int i = mItems.length() - 1; i >= 0; i--) {
				mItems.remove(i);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A missing field is shown empty, so a recycled row gets the current item's text and
		// click target.
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_msg, null);
				viewHolder = new ViewHolder();
				viewHolder.mImage = (ImageView) convertView
						.findViewById(R.id.img);
				viewHolder.mDatetime = (TextView) convertView
						.findViewById(R.id.tv_datetiem);
				viewHolder.mTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.mContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			JSONObject json = mItems.getJSONObject(position);
			if (json != null) {
				String imageUrl = json.optString("image");
				mImageLoader.displayImage(imageUrl, viewHolder.mImage);
				viewHolder.mDatetime.setText(json.optString("createtime"));
				viewHolder.mTitle.setText(json.optString("title"));
				viewHolder.mContent.setText(json.optString("shortDescription"));
				// Captured as a final local so the listener keeps this row's URL; a missing key
				// gives an empty string.
				final String url = json.optString("previewurl");
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent strategyIntent = new Intent(context,
								WebActivity.class);
						strategyIntent.putExtra("title",
								context.getString(R.string.app_name));
						strategyIntent.putExtra("url", url);
						// The cast below needs the constructor's context to be an Activity; it
						// runs on click, outside getView's try block, so a failure there is not
						// caught.
						context.startActivity(strategyIntent);
						((Activity) context).overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_left_out);
					}
				});
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView mImage;
		TextView mTitle;
		TextView mContent;
		TextView mDatetime;
	}
}
