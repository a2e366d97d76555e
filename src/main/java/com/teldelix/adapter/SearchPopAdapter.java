/*
 * Supplies a fixed two-entry menu for choosing what to search: position 0 is labeled as products,
 * and any other position as shops. It holds no data; count, item and id are constants, and rows
 * are recycled through a holder.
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

public class SearchPopAdapter extends BaseAdapter  {
	BaseActivity activity;
	public SearchPopAdapter(BaseActivity act){
		activity=act;
	}
	public int getCount() {
		// Fixed at two. getView labels every non-zero position as the shop entry.
		return 2;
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
		// Inflates, caches and sets the font only for new rows. Recycled rows reuse their holder,
		// and only the label is set again.
		if (view == null)
		{
			itemView = new ItemView();
			LayoutInflater layoutInflater = LayoutInflater.from(activity);
			view = layoutInflater.inflate(R.layout.item_search_type, null);
			itemView.tv_type = (TextView) view.findViewById(R.id.tv_type);
			FontUtil.setFont(itemView.tv_type,activity,"fonts/xiyuan.ttf");
			view.setTag(itemView);
		} else
		{
			itemView = (ItemView) view.getTag();
		}
		if(position==0){
			itemView.tv_type.setText(R.string.search_product);
		}else{
			itemView.tv_type.setText(R.string.search_shop);
		}
		return view;
	}
	
	private class ItemView{
		TextView tv_type;
	}

}
