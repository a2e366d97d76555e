/*
 * Shows related goods as rows of one image and one price, read from a JSON array of objects that
 * carry ImageUrl and SellPrice. addDatas replaces the whole array and addData appends one object,
 * and both refresh the list at once. getView inflates a row only when there is no recycled view,
 * keeps its two child views in a ViewHolder tag and rebinds the image and price on every call.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsDetailAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mItems;
	private JSONObject mItem;

	private LayoutInflater inflater;

	public GoodsDetailAdapter(Context context) {
		this.mContext = context;
		// Starts with an empty array so addData can append before addDatas has supplied one.
		if (mItems == null) {
			mItems = new JSONArray();
		}
		inflater = LayoutInflater.from(context);
	}

	public void addDatas(JSONArray array) {
		// Replaces the array instead of appending to it; a null array shows an empty list through
		// getCount's null check.
		mItems = array;
		this.notifyDataSetChanged();
	}

	public void addData(JSONObject json) {
		mItems.put(json);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position) {
		// An index out of range is logged and yields null instead of throwing.
		Object ret = null;
		try {
			ret = mItems.get(position);
		} catch (Exception e) {
			Log.e("BaseAdapter", "getItem Failure：" + e.getMessage());
		}

		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Any failure here, from a non-object entry to a missing key, is caught below, and the
			// view is returned as far as it was bound.
			mItem = (JSONObject) mItems.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_detail_item,
						parent, false);
				holder = new ViewHolder();
				holder.mRelatedImage = (ImageView) convertView
						.findViewById(R.id.iv_good_related_image);
				holder.mRelatedText = (TextView) convertView
						.findViewById(R.id.tv_good_related_text);
				TypefaceHelper.getInstance().setTypeface(holder.mRelatedText,
						TypefaceHelper.FONT_NORMAL);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The options are rebuilt with setOptions(0) on each call rather than kept in a field.
			DisplayImageOptions options = UILApplication
					.setOptions(0);
			ImageLoader imageLoader = ImageLoader.getInstance();
			String leftUrl = mItem.getString("ImageUrl");
			imageLoader.displayImage(leftUrl, holder.mRelatedImage, options);
			String leftPrice = mItem.getString("SellPrice");
			// The price is shown after the currency unit string, so a SellPrice of "12.5" appears
			// as that unit followed by 12.5.
			holder.mRelatedText.setText(mContext
					.getString(R.string.common_money_unit) + leftPrice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView mRelatedImage;
		TextView mRelatedText;
	}

}
