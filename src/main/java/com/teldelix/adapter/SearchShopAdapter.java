/*
 * Binds shop rows from a JSONArray given at construction, showing "StoreName", the "StoreLogo"
 * image and, when the key is non-empty, a "LevelLogo" badge. Each row's container carries its
 * JSONObject as a tag and sends clicks to the owning activity, which handles them as a
 * View.OnClickListener. The array is read on every getCount call and must not be null.
 */
package com.teldelix.adapter;

import android.text.TextUtils;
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
import com.teldelix.util.FontUtil;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜素界面shop 的 listview 的 adapter
 */

public class SearchShopAdapter extends BaseAdapter
{
	/**
	 * Public and swappable, but assigning it does not notify the list; a caller must call
	 * notifyDataSetChanged itself.
	 */
	public JSONArray value = null;
	BaseActivity activity;

	public SearchShopAdapter(BaseActivity act, JSONArray val)
	{
		this.activity = act;
		this.value = val;
	}

	@Override
	public int getCount()
	{
		return value.length();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			ItemView hold;
			if (convertView == null)
			{
				hold = new ItemView();
				// Inflated without a parent, so the row's root layout params from the XML are not
				// applied.
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_shop, null);
				hold.ll_shop = (LinearLayout) convertView.findViewById(R.id.ll_shop);
				hold.iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);
				hold.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
				hold.tv_shop = (TextView) convertView.findViewById(R.id.tv_shop);
				hold.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				// 设置字体
				FontUtil.setFont(hold.tv_shop, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(hold.tv_des, activity, "fonts/xiyuan.ttf"); 
				// The description is hidden once per new row view, and recycled rows keep that
				// state.
				hold.tv_des.setVisibility(View.GONE);
				convertView.setTag(hold);
			}
			else
			{
				hold = (ItemView) convertView.getTag();
			}
			// Cancelling any pending badge load and clearing the image keeps a recycled row from
			// showing the previous shop's badge; for example, a row reused from a shop with a
			// badge for one whose "LevelLogo" is empty ends up with no badge.
			ImageLoader.getInstance().cancelDisplayTask(hold.iv_level);
			hold.iv_level.setImageDrawable(null);
			JSONObject jo = value.getJSONObject(position);
			hold.tv_shop.setText(jo.getString("StoreName"));
			// The activity's onClick can read this shop back through the container's getTag.
			hold.ll_shop.setTag(jo );
			hold.ll_shop.setOnClickListener(activity);
			DisplayImageOptions option = UILApplication.setOptions(120);
			ImageLoader loader = ImageLoader.getInstance();
			loader.displayImage(jo.getString("StoreLogo"), hold.iv_shop, option);
			// If the key is absent getString throws, the catch below absorbs it, and the badge
			// stays cleared.
			if (!TextUtils.isEmpty(jo.getString("LevelLogo"))) 
			{
				loader.displayImage(jo.getString("LevelLogo"), hold.iv_level, option);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}

	private class ItemView
	{
		LinearLayout ll_shop;
		ImageView iv_shop,iv_level;
		TextView tv_shop,tv_des;
	}
}
