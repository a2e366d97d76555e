/*
 * Lists category names for a menu and marks one row as selected. setSelectedPosition stores the
 * index that getView compares each row against; the initial value, -1, matches no row. Rows are
 * recycled through a holder kept in the view tag.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.bean.Category;

import java.util.ArrayList;

public class CatgFMenuListAdapter extends BaseAdapter {
	private ArrayList<Category> category;
	LayoutInflater layoutInflater;
	private int selectedPosition = -1;

	public CatgFMenuListAdapter(Context context, ArrayList<Category> category) {
		layoutInflater = LayoutInflater.from(context);
		this.category = category;
	}

	@Override
	public int getCount() {
		return category.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only stores the index; the highlight appears after the list redraws, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatgParsItemView itemView;
		if (convertView != null) {

			itemView = (CatgParsItemView) convertView.getTag();
		} else {

			itemView = new CatgParsItemView();
			convertView = layoutInflater.inflate(R.layout.item_parents_menu, null);
			itemView.tvLayout = (LinearLayout) convertView.findViewById(R.id.LineLayParsItem);
			itemView.tv_parents_munu = (TextView) convertView.findViewById(R.id.tv_parents_munu);
			convertView.setTag(itemView);
		}
		itemView.category = category.get(position);
		// The name is shown with one leading space.
		itemView.tv_parents_munu.setText(" " + itemView.category.categoryName);

		if (selectedPosition == position) {
			// 如果是当前选中的item，则设置特殊背景
			itemView.tv_parents_munu.setSelected(true);
			itemView.tv_parents_munu.setPressed(true);
		} else {
			// Both states are cleared explicitly because a recycled row may still show the
			// previous selection.
			itemView.tv_parents_munu.setSelected(false);
			itemView.tv_parents_munu.setPressed(false);
		}

		return convertView;
	}

	private static class CatgParsItemView {
		Category category;
		LinearLayout tvLayout;
		TextView tv_parents_munu;
	}

}
