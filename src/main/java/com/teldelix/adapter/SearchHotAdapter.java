/*
 * Lists hot search keywords from a JSONArray, one TextView per entry showing its name. Clicks go
 * straight to the hosting BaseActivity, which is the click listener. Each keyword view carries its
 * JSONObject as its tag, so the activity can tell which keyword was chosen.
 */
package com.teldelix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHotAdapter extends BaseAdapter  {
	BaseActivity activity;
	/**
	 * Must not be null: getCount calls length() on it without a check.
	 */
	JSONArray value;
	public SearchHotAdapter(BaseActivity act,JSONArray val){
		activity=act;
		value=val;
	}
	public int getCount() {
		return value.length();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ItemView itemView = null;
		try
		{
			if (view == null)
			{
				itemView = new ItemView();
				LayoutInflater layoutInflater = LayoutInflater.from(activity);
				view = layoutInflater.inflate(R.layout.item_search_hot, null);
				itemView.tv_keyword = (TextView) view.findViewById(R.id.tv_keyword);
				// This initial tag is replaced by the row's JSONObject each time a row is bound.
				itemView.tv_keyword.setTag("dkfd");
				FontUtil.setFont(itemView.tv_keyword,activity,"fonts/xiyuan.ttf");
				view.setTag(itemView);
			} else
			{
				itemView = (ItemView) view.getTag();
			}
			JSONObject jo = value.getJSONObject(position);
			itemView.tv_keyword.setText(jo.getString("name"));
			// The whole JSONObject is the tag, so the activity's onClick can read any field of the
			// chosen keyword.
			itemView.tv_keyword.setTag(jo);
			itemView.tv_keyword.setOnClickListener(activity);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return view;
	}
	private class ItemView{
		TextView tv_keyword;
	}

}
