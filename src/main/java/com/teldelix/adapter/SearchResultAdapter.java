/*
 * Lists search-result products from a JSONArray whose entries use the Title, Sell_price, SellCount
 * and ImgUrl keys. Each row shows a sales count, a price, a title and an image. The image URL is
 * Contents.url_image with the relative ImgUrl appended. The array is a public field that callers
 * may replace directly, and getCount treats null as empty. Binding runs inside a catch-all, so a
 * row with a missing key is left partly bound.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.util.Contents;
import com.teldelix.util.FontUtil;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SearchResultAdapter extends BaseAdapter
{

	/**
	 * Public and replaceable from outside. A new array shows in the list after
	 * notifyDataSetChanged.
	 */
	public JSONArray mItems = null;
	BaseActivity activity;
	public SearchResultAdapter(BaseActivity act, JSONArray val)
	{
		activity = act;
		mItems = val;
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

	/**
	 * The id is just the position.
	 */
	public long getItemId(int pos)
	{
		return pos;
	}

	public View getView(int pos, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ItemView itemView = null;
		try
		{
			if (view == null)
			{
				// Only a new row is inflated and has its fonts set. A recycled row brings its
				// holder in the tag.
				itemView = new ItemView();
				LayoutInflater layoutInflater = LayoutInflater.from(activity);
				view = layoutInflater.inflate(R.layout.item_search_result0, null);
				itemView.ll_search_result = (RelativeLayout) view.findViewById(R.id.ll_search_result);
				itemView.iv_product = (ImageView) view.findViewById(R.id.iv_product);
				itemView.tv_price = (TextView) view.findViewById(R.id.tv_price);
				itemView.tv_sale = (TextView) view.findViewById(R.id.tv_num);
				itemView.tv_des = (TextView) view.findViewById(R.id.tv_title);
				FontUtil.setFont(itemView.tv_price, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_des, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_sale, activity, "fonts/xiyuan.ttf");
				view.setTag(itemView);
			} else
			{
				itemView = (ItemView) view.getTag();
			}
			// SellCount, Sell_price and Title are read with getString in that order. A missing key
			// throws, so the fields after it keep the values a recycled row showed before.
			JSONObject jo = mItems.getJSONObject(pos);
			// The search_sale_tip string is prefixed to the sales count, and the currency unit to
			// the price.
			itemView.tv_sale.setText(activity.getString(R.string.search_sale_tip) + jo.getString("SellCount"));
			itemView.tv_price.setText(activity.getString(R.string.common_money_unit) + jo.getString("Sell_price"));
			itemView.tv_des.setText(jo.getString("Title"));
			
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The two strings are joined with no separator added, so any slash must already be in
			// url_image or in ImgUrl.
			imageLoader.displayImage(Contents.url_image + jo.getString("ImgUrl"), itemView.iv_product,options);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Caches one row's child views so recycled rows skip findViewById.
	 */
	class ItemView
	{
		RelativeLayout ll_search_result;
		TextView tv_price;
		TextView tv_sale;
		TextView tv_des;
		ImageView iv_product;
	}
}
