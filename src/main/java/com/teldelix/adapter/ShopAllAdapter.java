/*
 * Shows a JSONArray of store objects as rows of name, address, opening time and phone number, each
 * text view set to the xiyuan font from assets when its row is first inflated. Data arrives
 * through addJsonArray, which keeps the given array and refreshes the list. getView reuses
 * convertView through a ViewHolder kept in the view's tag and rebinds all four fields on every
 * call.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ShopAllAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private JSONArray mItems;

	/**
	 * Overwritten by every getView call with the element being bound.
	 */
	JSONObject item;

	public ShopAllAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// Any exception, including a null array or an index out of range, is swallowed and
			// null is returned.
			obj = mItems.get(position);
		} catch (Exception e) {
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * JSONArray.remove is available only from API level 19; the list is refreshed right after.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void remove(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}

	public void addJsonArray(JSONArray items) {
		// The caller's array is kept by reference, so later changes to it show after the next
		// refresh.
		mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		try{
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_shopall_item, null);
				holder = new ViewHolder();

				holder.mShopName = (TextView) convertView
						.findViewById(R.id.shop_name);
	
				holder.mShopAddress = (TextView) convertView
						.findViewById(R.id.shop_address);
				holder.mShopTime = (TextView) convertView
						.findViewById(R.id.shop_time);
				holder.mShopPhone = (TextView) convertView
						.findViewById(R.id.shop_phone);
	
				// Fonts are set only on newly inflated rows; a recycled row already carries them.
				FontUtil.setFont(holder.mShopName, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mShopAddress, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mShopTime, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mShopPhone, mContext,
						"fonts/xiyuan.ttf");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The element is read once a row exists, so a failed read never returns a null view.
			item = (JSONObject) mItems.get(position);
	
			if (item != null) {
				// A missing key is shown as an empty string, so every field is rebound and none
				// keeps the text of the row this view showed before.
				String shopname = item.optString("Storename");
				String shopAddress = item.optString("Address");
				String shoptime = item.optString("Opentime");
				String shopphone = item.optString("Telno");
	
				
				holder.mShopName.setText(shopname);
				holder.mShopAddress.setText(shopAddress);
				holder.mShopTime.setText(shoptime);
				holder.mShopPhone.setText(shopphone);
			}
		}catch(JSONException e){
			
		}

		return convertView;

	}

	class ViewHolder {
		TextView mShopPhone, mShopName, mShopAddress, mShopTime;

	}

}
