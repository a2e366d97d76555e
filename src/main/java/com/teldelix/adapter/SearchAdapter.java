/*
 * Displays product search results from a JSONArray in a ListView, one row per JSONObject with
 * price, rebate, name and a remotely loaded image. Data is swapped in whole through addJsonArray,
 * which refreshes the list. Until then the adapter reports zero rows. Each row is bound inside a
 * catch-all, so a missing key or a bad index leaves the row partly filled instead of crashing.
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
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SearchAdapter extends BaseAdapter
{
	private Context mContext = null;
	/**
	 * A null array counts as empty in getCount. addJsonArray replaces it.
	 */
	public JSONArray mItems = null;
	public SearchAdapter(Context cont)
	{
		mContext = cont;
	}
	public int getCount()
	{
		return mItems == null ? 0 : mItems.length();
	}

	/**
	 * Returns null instead of throwing when pos is out of range or mItems is null, because any
	 * exception is swallowed.
	 */
	public Object getItem(int pos)
	{
		Object obj = null;
		try
		{
			obj = mItems.get(pos);
		} catch (Exception e)
		{

		}
		return obj;
	}

	public long getItemId(int pos)
	{
		return pos;
	}
	
	/**
	 * Replaces the whole array without merging earlier items, then notifies observers so the list
	 * redraws.
	 */
	public void addJsonArray(JSONArray obj){
		mItems = obj;
		this.notifyDataSetChanged();
	}
	
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ItemView itemView = null;
		try
		{
			// Inflates and caches child views only for a new row; recycled rows fetch the holder
			// from the tag.
			if (view == null)
			{
				itemView = new ItemView();
				LayoutInflater layoutInflater = LayoutInflater.from(mContext);
				view = layoutInflater.inflate(R.layout.item_search_result0, null);
				itemView.iv_product = (ImageView) view.findViewById(R.id.iv_product);
				itemView.tv_price = (TextView) view.findViewById(R.id.tv_price);
				itemView.tv_sale = (TextView) view.findViewById(R.id.tv_num);
				itemView.tv_des = (TextView) view.findViewById(R.id.tv_title);
				FontUtil.setFont(itemView.tv_price,mContext,"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_des,mContext,"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_sale,mContext,"fonts/xiyuan.ttf");
				view.setTag(itemView);
			} else
			{
				itemView = (ItemView) view.getTag();
			}
			// productPrice, productName and rebates are read with getString, which throws on a
			// missing key. The catch stops binding at that point, so later fields keep whatever a
			// recycled row showed before.
			JSONObject jo = mItems.getJSONObject(pos);
			String price = jo.getString("productPrice");
			String name = jo.getString("productName");
			// The currency unit string is prefixed directly to the price text.
			itemView.tv_price.setText(mContext.getString(R.string.common_money_unit)+price);
			itemView.tv_sale.setText("返利： "+jo.getString("rebates"));
			itemView.tv_des.setText(name);
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The Universal Image Loader singleton loads the image from the productImage_720_470
			// URL without blocking the UI thread. It must already be initialised, or getInstance's
			// loader throws on use.
			imageLoader.displayImage(jo.getString("productImage_720_470"), itemView.iv_product);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return view;
	}

	private class ItemView
	{
		TextView tv_price;
		TextView tv_sale;
		TextView tv_des;
		ImageView iv_product;
	}
}
