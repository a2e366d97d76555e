/*
 * Grid cells for a list of Menus held by reference, so the count follows that list. Each cell is
 * one TextView that takes the item's title and its image resource id.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.bean.Menus;

import java.util.List;

/**
 * The menu grid of MyInfoFragment: each cell is its title with its icon above it.
 */
public class MenuGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<Menus> mItems;

	public MenuGridAdapter(Context context, List<Menus> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_grid, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(mItems.get(position).getTitle());
		// The arguments are the left, top, right and bottom resource ids, where 0 means none.
		// Setting all four on each bind clears any drawable that a recycled cell had on another
		// side.
		title.setCompoundDrawablesWithIntrinsicBounds(0, mItems.get(position).getImgResources(), 0, 0);
		return convertView;
	}
}
