/*
 * Shows category rows, each with an image and a name, whose taps go to the owning
 * MoreCategoryActivity. Data flows through two static fields shared by every instance. The caller
 * fills categoryJsonArray, then getItemType rebuilds lstType from it, and getCount and getView
 * read only lstType. getItemType must therefore run after the array is set and before the list is
 * refreshed, or rows show the previous contents.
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
import com.teldelix.R;
import com.teldelix.activity.MoreCategoryActivity;
import com.teldelix.util.UILApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCategoryAdapter extends BaseAdapter {
	private Context mContext = null;
	MoreCategoryActivity activity;
	private int mCount = 0;
	/**
	 * Static, so every instance and any other class see and change the same list; getItemType
	 * clears and refills it.
	 */
	public static List<RecommendInfo> lstType = new ArrayList<RecommendInfo>();
	public static JSONArray categoryJsonArray = new JSONArray();

	public MoreCategoryAdapter(MoreCategoryActivity starStoreActivity) {
		super();
		activity = starStoreActivity;
		mContext = activity;
	}

	@Override
	public int getCount() {
		return lstType.size();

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
		return addTypeItemView(position, convertView);

	}

	private View addTypeItemView(final int position, View convertView) {

		try {
			ItemTypeView itemView;
			if (convertView == null) {
				itemView = new ItemTypeView();
				try {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_more_category, null);
					itemView.ll_type = (LinearLayout) convertView
							.findViewById(R.id.ll_type);
					itemView.img_type = (ImageView) convertView
							.findViewById(R.id.img_type);
					itemView.tv_type = (TextView) convertView
							.findViewById(R.id.tv_type);
					convertView.setTag(itemView);
				} catch (Exception e) {
					// If inflation or a lookup fails, the row is returned as it stands, which may
					// be null when nothing was inflated.
					return convertView;
				}
			} else {
				itemView = (ItemTypeView) convertView.getTag();
			}
			RecommendInfo recInfo = lstType.get(position);
			DisplayImageOptions options = UILApplication
					.setOptions(UILApplication.DEGREE_180);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(recInfo.imgType, itemView.img_type,
					options);

			itemView.tv_type.setText(recInfo.typeName);
			// The click handler reads the category id and title from this tag
			JSONObject jo = new JSONObject();
			// For an entry with Id "12" and Name "Shoes", the tag becomes
			// {"id":12,"title":"Shoes"}.
			jo.put("id", recInfo.typeId);
			jo.put("title", recInfo.typeName);
			itemView.ll_type.setTag(jo);

			// The activity is the click listener for every row and tells rows apart by the tag set
			// just above.
			itemView.ll_type.setOnClickListener(activity);
		} catch (Exception e) {
		}

		return convertView;
	}

	private class RecommendInfo {
		int typeId;
		String typeName;
		String imgType;
	}

	private class ItemTypeView {
		LinearLayout ll_type;
		ImageView img_type;
		TextView tv_type;
	}

	/**
	 * Clears lstType and adds one RecommendInfo per array entry, in array order.
	 */
	public void getItemType() {
		try {
			if (lstType.size() != 0) {
				lstType.clear();
			}
			for (int i = 0; i < categoryJsonArray.length(); i++) {
				JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
				String img = jsonItem.getString("ImgUrl");
				String name = jsonItem.getString("Name");
				// Desc is not kept, but getString still throws when the key is missing, which ends
				// the loop at that entry.
				jsonItem.getString("Desc");
				// Id is read as a string and parsed, so "12" gives 12; a non-numeric Id throws
				// NumberFormatException, which the JSONException catch does not handle.
				int id = Integer.parseInt(jsonItem.getString("Id"));

				RecommendInfo itemRec = new RecommendInfo();
				itemRec.typeId = id;
				itemRec.imgType = img;
				itemRec.typeName = name;
				lstType.add(itemRec);
			}
		} catch (JSONException e) {
			// Entries added before a failing one stay in lstType, so the list can be left partly
			// filled.
			e.printStackTrace();
		}
	}

}
