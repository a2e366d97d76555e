/*
 * Renders product search results from a JSONArray for an activity, each row showing rebate, price,
 * name and a 300x300 product image. The whole row layout carries its JSONObject as its tag and
 * reports clicks to the hosting BaseActivity, so the activity decides what a tap does. New data
 * arrives through changeData. Rows are built with holder recycling and bound inside a catch-all,
 * so a missing key stops that row's binding without crashing the list.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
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
import com.teldelix.util.FontUtil;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SearchMyAdapter extends BaseAdapter
{

	/**
	 * Must not be null: getCount calls length() on it without a check.
	 */
	private JSONArray value = null;
	BaseActivity activity;

	public int sort = 0;

	public SearchMyAdapter(BaseActivity act, JSONArray val)
	{
		activity = act;
		value = val;

	}

	/**
	 * Swaps the array reference without calling notifyDataSetChanged itself.
	 */
	public void changeData(JSONArray json)
	{
		this.value = json;
	}

	public int getCount()
	{
		// Logs the count on every call, and the list calls this often during layout.
		Log.i("zy", "zy adapter count=" + value.length());
		return value.length();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ItemView itemView = null;
		try
		{
			if (view == null)
			{
				itemView = new ItemView();
				LayoutInflater layoutInflater = LayoutInflater.from(activity);
				view = layoutInflater.inflate(R.layout.item_search_result0, null);
				// The holder also keeps the row's RelativeLayout, because that layout is the click
				// target set below.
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
			JSONObject jo = value.getJSONObject(position);
			Log.e("JSONObject", "jo:   " + jo);
			// rebates, productPrice and productName are read with getString in that order. A
			// missing key throws, and the catch leaves the later fields unchanged for this call.
			itemView.tv_sale.setText("返利" + jo.getString("rebates"));
			itemView.tv_price.setText(activity.getString(R.string.common_money_unit) + jo.getString("productPrice"));
			itemView.tv_des.setText(jo.getString("productName"));
			Log.i("zy", "zy productname=" + jo.getString("productName"));
			// Gives the activity's onClick the row's data through the clicked view's tag.
			itemView.ll_search_result.setTag(jo);
			itemView.ll_search_result.setOnClickListener(activity);

			// Display options come from the UILApplication helper and are passed with each image
			// request.
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(jo.getString("productImage_300_300"), itemView.iv_product, options);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return view;
	}

	private class ItemView
	{
		RelativeLayout ll_search_result;
		ImageView iv_product;
		TextView tv_price;
		TextView tv_sale;
		TextView tv_des;
		int sort;
	}
}
