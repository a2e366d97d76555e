/*
 * Binds a JSONArray of flash-sale goods into list rows, one row per array element. getView
 * inflates the row layout only when no recycled view is offered, caches its child views in an
 * ItemView kept as the view's tag, then fills price, original price, title, image and countdown
 * from the element at that position. Row clicks go to the owning activity, which finds the tapped
 * element in the clicked view's tag.
 */
package com.teldelix.adapter;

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
import com.teldelix.activity.BaseActivity;
import com.teldelix.ui.widget.TimeView;
import com.teldelix.util.FontUtil;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleFlashAdapter extends BaseAdapter{
	BaseActivity activity;
	/**
	 * getCount and getView read this on every call, so it has to be set before the list asks for
	 * rows; row position i shows element i.
	 */
	public JSONArray value = null;
	
	public SaleFlashAdapter(BaseActivity act, JSONArray val) {
		activity = act;
		value = val;
	}

	@Override
	public int getCount() {
		return value.length();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		try {
			ItemView mView = null;
			if (convertView == null) {
				mView = new ItemView();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_sale_flash, null);
				mView.ll_sale_flash = (LinearLayout)convertView.findViewById(R.id.ll_sale_flash);
				mView.iv_sale = (ImageView)convertView.findViewById(R.id.iv_sale);
				mView.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
				mView.tv_price_ori = (TextView)convertView.findViewById(R.id.tv_price_ori);
				mView.tv_time = (TimeView)convertView.findViewById(R.id.tv_time);
				mView.tv_des = (TextView)convertView.findViewById(R.id.tv_des);
				mView.tv_sale = (TextView)convertView.findViewById(R.id.tv_sale);
				
				// Fonts are applied only when a row is first inflated; a recycled row keeps the
				// fonts it got then.
				FontUtil.setFont(mView.tv_price, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(mView.tv_price_ori, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(mView.tv_des, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(mView.tv_time, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(mView.tv_sale, activity, "fonts/zhunyuan.ttf");
				
				convertView.setTag(mView);
			} else {
				mView = (ItemView) convertView.getTag();
			}
			
			JSONObject jo = value.getJSONObject(arg0);
			mView.tv_price.setText(activity.getString(R.string.common_money_unit) + jo.optString("sell_price"));
			mView.tv_price_ori.setText(activity.getString(R.string.GoodsDetailActivity_oldprice) + jo.optString("market_price"));
			mView.tv_des.setText(jo.optString("title"));
			// The element rides in the tag so the activity, set as the listener, can tell which
			// good was tapped.
			mView.ll_sale_flash.setTag(jo);
			mView.ll_sale_flash.setOnClickListener(activity);
			
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
    		imageLoader.displayImage(jo.optString("img_url"), mView.iv_sale, options);
    		
    		// optLong yields 0 when TotalSeconds is missing or not numeric. The seconds are scaled
    		// to milliseconds, e.g. 90 becomes 90000, and passed as the end time against a server
    		// time of 0.
    		Long remindSecondsLong = jo.optLong("TotalSeconds");
			mView.tv_time.setServerTime(0);
			mView.tv_time.setEndTime(remindSecondsLong*1000);
			mView.tv_time.setTimeBuyFlag(true);
						
		} catch (Exception e) {
			// A bad element stops binding at that point. The row is still returned,
			// holding whatever was set before it.
			e.printStackTrace();
		}
		
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so a recycled row skips findViewById; stored as the row's tag.
	 */
	private class ItemView {
		LinearLayout ll_sale_flash;
		ImageView iv_sale;
		TextView tv_price;
		TextView tv_price_ori;
		TimeView tv_time;
		TextView tv_des;
		TextView tv_sale;
	}

}
