/*
 * Lists products for single choice, each row with a radio button, image, title, price and
 * quantity. mSelected holds the chosen index, with -1 meaning none, and getView marks only the row
 * at that index as selected. Radio clicks go to the caller's listener with the row position as the
 * button's tag. The adapter never changes mSelected itself, and neither setter refreshes the list,
 * so a caller updates the selection or data and then calls notifyDataSetChanged.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishSunChooseProductAdapter extends BaseAdapter{
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * -1 matches no row, since positions start at 0.
	 */
	private int mSelected = -1;
	/**
	 * Starts as an empty array, so the list shows no rows before setmProductList is called.
	 */
	private JSONArray mProductList = new JSONArray();
	private View.OnClickListener mListener;
	
	public int getmSelected() {
		return mSelected;
	}

	public void setmSelected(int mSelected) {
		this.mSelected = mSelected;
	}

	public JSONArray getmProductList() {
		return mProductList;
	}

	public void setmProductList(JSONArray mProductList) {
		this.mProductList = mProductList;
	}
	
	public WishSunChooseProductAdapter(Context ctx,View.OnClickListener listener){
		mContext = ctx;
		mListener = listener;
		// Uses the library's global loader instance.
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mProductList.length();
	}

	@Override
	public Object getItem(int arg0) {
		// optJSONObject returns null instead of throwing when the index is out of range or the
		// entry is not an object.
		return mProductList.optJSONObject(arg0);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wishsun_choose_product, null);
			itemView = new ItemView();
			itemView.btn_select = (RadioButton) convertView.findViewById(R.id.btn_select);
			itemView.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			itemView.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			itemView.tv_color = (TextView) convertView.findViewById(R.id.tv_color);
			itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			itemView.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView)convertView.getTag();
		}
		
		// Listener and tag are set on every bind, so a recycled row reports its current position.
		itemView.btn_select.setOnClickListener(mListener);
		itemView.btn_select.setTag(position);
		// The selected state, not the checked state, is what shows the choice.
		if(position == mSelected)
			itemView.btn_select.setSelected(true);
		else
			itemView.btn_select.setSelected(false);
		try {
			JSONObject data = mProductList.getJSONObject(position);
			String imgurl = data.getString("goodpic");
			String title = data.getString("title");
			String price = data.getString("price");
			// The value is discarded, but a missing description still throws and skips the rest of
			// this row's binding.
			data.getString("description");
			String num = data.getString("quantity");
			// Size and color are always shown as empty text.
			String size = "";
			String color = "";
			mImageLoader.displayImage(imgurl, itemView.iv_img);
			itemView.tv_title.setText(title);
			// The price text joins two string resources and the raw price value.
			itemView.tv_price.setText(mContext.getResources().getString(R.string.ShoppingCart_good_price)+mContext.getResources().getString(R.string.common_money_unit)+price);
			itemView.tv_size.setText(size);
			itemView.tv_color.setText(color);
			itemView.tv_num.setText(mContext.getResources().getString(R.string.ShoppingCart_good_amount)+num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Child views of a row, found once at inflation and kept as its tag.
	 */
	private class ItemView{
		ImageView iv_img;
		RadioButton btn_select;
		TextView tv_title,tv_size,tv_color,tv_price,tv_num;
	}

}
