/*
 * Shows the entries in the static starStoreJsonArray as rows with a store logo, a level icon and
 * the store name. Because the array is static, whatever code fills it sets the count for every
 * instance, and this adapter never calls notifyDataSetChanged itself. Each row's click goes to the
 * MoreStarStoreActivity passed to the constructor, which can read the row's JSON object from the
 * container's tag.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.teldelix.R;
import com.teldelix.activity.MoreStarStoreActivity;
import com.teldelix.util.Contents;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarStoreAdapter extends BaseAdapter {
	private Context mContext = null;
	private int mCount = 0;
	/**
	 * Starts empty, so getCount is 0 until the array is replaced or filled.
	 */
	public static JSONArray starStoreJsonArray = new JSONArray();
	MoreStarStoreActivity activity;

	private class StarStoreView {
		LinearLayout ll_starstore;
		ImageView img_starstore;
		ImageView iv_level;
		TextView text_starstore_name;
		TextView text_des;
	}

	public StarStoreAdapter(MoreStarStoreActivity starStoreActivity) {
		this.activity = starStoreActivity;
		// The activity serves both as the inflation context and as the row click listener.
		mContext = activity;
	}

	@Override
	public int getCount() {

		return starStoreJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// 表示返回的每一个item的view是什么
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return addStarStoreView(position, convertView);
	}

	private View addStarStoreView(int position, View convertView) {
		StarStoreView itemView;
		// Child views are looked up once per inflated row and cached as its tag; recycled rows
		// skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_more_starstore, null);

			itemView = new StarStoreView();

			itemView.ll_starstore = (LinearLayout) convertView
					.findViewById(R.id.ll_starstore);
			itemView.img_starstore = (ImageView) convertView
					.findViewById(R.id.img_starstore);
			itemView.iv_level = (ImageView) convertView
					.findViewById(R.id.iv_level);
			itemView.text_starstore_name = (TextView) convertView
					.findViewById(R.id.text_starstore_name);
			itemView.text_des = (TextView) convertView
					.findViewById(R.id.text_des);

			convertView.setTag(itemView);
		} else {
			itemView = (StarStoreView) convertView.getTag();
		}

		try {
			JSONObject json = starStoreJsonArray.getJSONObject(position);
			// The tag and listener are set before any key is read, so the row stays clickable even
			// if a later getString throws.
			itemView.ll_starstore.setTag(json);
			itemView.ll_starstore.setOnClickListener(activity);
			String productImage = json.getString("storelogo");
			String storeName = json.getString("storename");

			DisplayImageOptions options = UILApplication.setMyShopCustomOptions2(R.drawable.jys_logo);
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The logo URL is Contents.url_image with storelogo appended; the display options come
			// from UILApplication with jys_logo passed in.
			imageLoader.displayImage(Contents.url_image + productImage,
					itemView.img_starstore, options);

			itemView.text_starstore_name.setText(storeName);

			String level = json.getString("level_icon");
			// The level icon is loaded with Picasso, shows ic_level_gold until the image arrives,
			// and is scaled and center-cropped to 30 by 30 pixels.
			Picasso.with(mContext).load(Contents.url_image + level)
					.placeholder(R.drawable.ic_level_gold).resize(30, 30)
					.centerCrop().into(itemView.iv_level);

		} catch (JSONException e1) {
			// A missing key ends binding at that point; the exception is printed and the row is
			// still returned.
			e1.printStackTrace();
		}

		return convertView;
	}

}
