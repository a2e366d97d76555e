/*
 * Shows experience posts kept as JSON objects in one growing JSONArray: addData appends a post and
 * redraws, and getView fills a recycled or newly inflated row from the post's fields. Fields are
 * read with optString and optInt, so a missing field shows as empty text or zero stars. The
 * "images" field is a comma-separated list of paths, and it decides which of the three photo slots
 * show.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.util.Contents;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List adapter for the experience posts of a product: writer, stars, tags, text, time and up to
 * three photos (upload paths, shown from PIC_URL_HTTP).
 */
public class ExperAdapter extends BaseAdapter {
	/**
	 * The photo slots in display order; any path after the third is ignored.
	 */
	private static final int[] IMAGE_IDS = { R.id.iv_img1, R.id.iv_img2, R.id.iv_img3 };
	private Context mContext;
	private JSONArray mData = new JSONArray();

	public ExperAdapter(Context context) {
		mContext = context;
	}

	/** Appends one post and refreshes the list. */
	public void addData(JSONObject item) {
		mData.put(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exper, parent, false);
		}
		JSONObject json = mData.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(json.optString("userName"));
		((RatingBar) convertView.findViewById(R.id.rb_score)).setRating(json.optInt("score"));
		((TextView) convertView.findViewById(R.id.tv_tags)).setText(json.optString("tagNames"));
		((TextView) convertView.findViewById(R.id.tv_content)).setText(json.optString("question"));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(json.optString("addTime"));
		String images = json.optString("images");
		// An empty or missing "images" gives no paths rather than split's single empty string, so
		// every slot hides. For example, "a.jpg,b.jpg" gives two paths: slots one and two show and
		// slot three goes GONE.
		String[] paths = TextUtils.isEmpty(images) ? new String[0] : images.split(",");
		for (int i = 0; i < IMAGE_IDS.length; i++) {
			ImageView image = (ImageView) convertView.findViewById(IMAGE_IDS[i]);
			// Visibility is set for every slot on each bind, because a recycled row may still show
			// the photos of an earlier post.
			image.setVisibility(i < paths.length ? View.VISIBLE : View.GONE);
			if (i < paths.length) {
				ImageLoader.getInstance().displayImage(Contents.PIC_URL_HTTP + paths[i], image);
			}
		}
		return convertView;
	}
}
