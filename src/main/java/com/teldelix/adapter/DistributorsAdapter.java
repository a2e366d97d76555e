/*
 * Feeds an animated expandable list of distributors. Group rows come from a list of GroupItem, and
 * each group's children come from a map keyed by the group's one-based position written as a
 * string. setGroupItem and setChildItem each replace their data and refresh the list. Child and
 * group views are reused through holders stored in the view tags, and child avatars load through
 * the shared image loader in BaseActivity.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.bean.ChildItem;
import com.teldelix.bean.GroupItem;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.AnimatedExpandableListView;
import com.teldelix.ui.widget.image.CustomShapeImageView;

import java.util.List;
import java.util.Map;

public class DistributorsAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	private List<GroupItem> mGroupData;
	private Map<String, List<ChildItem>> mChildrenData;

	public DistributorsAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public void setGroupItem(List<GroupItem> items) {
		mGroupData = items;
		notifyDataSetChanged();
	}

	public void setChildItem(Map<String, List<ChildItem>> items) {
		mChildrenData = items;
		notifyDataSetChanged();
	}

	@Override
	public ChildItem getChild(int groupPosition, int childPosition) {
		// Groups map to keys by position plus one: group 0 reads key "1" and group 2 reads key
		// "3"; the map must hold a list for each such key.
		return mChildrenData.get(String.valueOf(groupPosition + 1)).get(childPosition);

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ChildItem item = getChild(groupPosition, childPosition);
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			// Inflated against the parent but not attached to it, so the item layout's own layout
			// parameters apply.
			convertView = inflater.inflate(R.layout.layout_distributors_item, parent, false);
			holder.userName = ((TextView) convertView.findViewById(R.id.user_name));
			holder.userPhone = ((TextView) convertView.findViewById(R.id.user_phone));
			holder.userLevels = ((TextView) convertView.findViewById(R.id.user_levels));
			holder.userRebates = ((TextView) convertView.findViewById(R.id.user_rebates));
			holder.userHeader = ((CustomShapeImageView) convertView.findViewById(R.id.user_header));
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// The typeface is reapplied to the row on every bind.
		TypefaceHelper.getInstance().setTypeface(convertView, TypefaceHelper.FONT_NORMAL);
		// The view named userPhone shows the sales amount, and userName below shows the contact
		// phone.
		holder.userPhone.setText("销售额：" + item.getSaleAmount() + "元");
		holder.userRebates.setText("销量" + item.getSales() + "件");

		String header = item.getHeader();

		holder.userName.setText("联系电话：" + item.getPhone());
		BaseActivity.mImageLoader.displayImage(header, holder.userHeader);

		return convertView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Zero when no children map has been set; otherwise the map must contain the group's key,
		// since the lookup result is used directly.
		return mChildrenData == null ? 0 : mChildrenData.get(String.valueOf(groupPosition + 1)).size();
	}

	@Override
	public GroupItem getGroup(int groupPosition) {
		return mGroupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupData == null ? 0 : mGroupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids equal positions, in line with hasStableIds returning true.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupItem item = getGroup(groupPosition);
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.layout_distributors_group_item, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.group_title);
			holder.count = (TextView) convertView.findViewById(R.id.group_count);
			holder.groupTxt = (TextView) convertView.findViewById(R.id.group_txt);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		// The typeface is reapplied on every bind, as for child rows.
		TypefaceHelper.getInstance().setTypeface(convertView, TypefaceHelper.FONT_NORMAL);

		holder.title.setText(item.getTitle());
		holder.count.setText(item.getCount());
		String lev = item.getLevel();

		// The level's color value is used as a background resource for the level label.
		holder.groupTxt.setBackgroundResource(item.getLevelColor());
		holder.groupTxt.setText(lev);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupHolder {
		TextView title;
		TextView count;
		TextView groupTxt;
	}

	private class ChildHolder {
		TextView userName;
		TextView userPhone;
		TextView userLevels;
		TextView userRebates;
		CustomShapeImageView userHeader;
	}

}
