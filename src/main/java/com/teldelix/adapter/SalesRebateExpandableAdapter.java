/*
 * Feeds an ExpandableListView with rebate records grouped by month. Each group is a
 * SalesRebateGroupInfo from the groups list, and its children are looked up in the childs map
 * under that group's getMonth() string. A group whose month has no map entry reports zero
 * children. Row views are recycled through holders kept in the view tag, so fonts are applied once
 * per inflated view while text and icons are rebound on every call. Group rows show an expand or
 * collapse label and an arrow that follow the isExpanded flag the list passes in.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.bean.SalesRebateChildInfo;
import com.teldelix.bean.SalesRebateGroupInfo;
import com.teldelix.util.FontUtil;

import java.util.List;
import java.util.Map;

/*
 * 返利页面适配器
 */
public class SalesRebateExpandableAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * List order defines group positions, and each group's month string is the key used to find
	 * its children in childs.
	 */
	private List<SalesRebateGroupInfo> groups;
	/**
	 * Keyed by month string; a month with no entry counts as zero children in getChildrenCount and
	 * yields null in getChild.
	 */
	private Map<String, List<SalesRebateChildInfo>> childs;
	private LayoutInflater inflater;

	public SalesRebateExpandableAdapter(Context context, List<SalesRebateGroupInfo> groups, Map<String, List<SalesRebateChildInfo>> childs) {
		this.mContext = context;
		this.groups = groups;
		this.childs = childs;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Resolves position to month, then month to list. For example, if the group at position 0
		// has a month with no key in childs, the count is 0 and that group expands to no rows.
		List<SalesRebateChildInfo> chids = childs.get(groups.get(groupPosition).getMonth());
		if(chids == null ){
			return 0;
		}
		return chids.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<SalesRebateChildInfo> chids = childs.get(groups.get(groupPosition).getMonth());
		if(chids == null){
			return null;
		}
		// childPosition must be below the list size reported by getChildrenCount, or List.get
		// throws IndexOutOfBoundsException.
		return chids.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are the raw positions, so a group's id is its index in groups.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupHodler;
		// A null convertView means there is no recycled row: inflate it, cache its child views in
		// a holder on the tag, and set fonts only here. Recycled rows reuse the holder as it is.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sale_rebate_group, null);
			groupHodler = new GroupViewHolder();
			groupHodler.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			groupHodler.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
			groupHodler.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			FontUtil.setFont(groupHodler.tv_month,mContext,"fonts/xiyuan.ttf");
			FontUtil.setFont(groupHodler.tv_status,mContext,"fonts/xiyuan.ttf");
			convertView.setTag(groupHodler);
		} else {
			groupHodler = (GroupViewHolder) convertView.getTag();
		}
		// Both branches set the label and the arrow. Without that, a recycled row would keep the
		// state of the group it showed before.
		if(isExpanded){
			groupHodler.tv_status.setText(mContext.getResources().getString(R.string.collapse));
			groupHodler.iv_status.setBackgroundResource(R.drawable.up);
		}else{
			groupHodler.tv_status.setText(mContext.getResources().getString(R.string.expand));
			groupHodler.iv_status.setBackgroundResource(R.drawable.down);
			
		}
		groupHodler.tv_month.setText(groups.get(groupPosition).getMonth());
		return convertView;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sale_rebate_child, null);
			childHolder = new ChildViewHolder();
			childHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			childHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			childHolder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
			childHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			FontUtil.setFont(childHolder.tv_type,mContext,"fonts/zhunyuan.ttf");
			FontUtil.setFont(childHolder.tv_desc,mContext,"fonts/xiyuan.ttf");
			FontUtil.setFont(childHolder.tv_order_num,mContext,"fonts/xiyuan.ttf");
			FontUtil.setFont(childHolder.tv_money,mContext,"fonts/xiyuan.ttf");
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		// Unlike getChild, this lookup has no null check, so it relies on the list requesting only
		// children that getChildrenCount reported.
		SalesRebateChildInfo childInfo = childs.get(groups.get(groupPosition).getMonth()).get(childPosition);
		childHolder.tv_type.setText(getStatusByType(childInfo.getType()));
		// The desc and order_num string resources are format patterns that each receive one raw
		// field value.
		childHolder.tv_desc.setText(String.format(mContext.getResources().getString(R.string.desc), childInfo.getDesc()));
		childHolder.tv_order_num.setText(String.format(mContext.getResources().getString(R.string.order_num), childInfo.getOrderNum()));
		FontUtil.setFont(childHolder.tv_type,mContext,"fonts/zhunyuan.ttf");
		// Money is shown with a plus sign prepended to the value exactly as the bean returns it.
		childHolder.tv_money.setText("+"+childInfo.getMoney());
		return convertView;
	}

	/**
	 * type must be a decimal integer string, or parseInt throws NumberFormatException. Values 1, 2
	 * and 3 map to their own labels, and any other integer falls back to the label for 1; for
	 * example, "7" shows profit1.
	 */
	private CharSequence getStatusByType(String type) {
			int resId = -1;
			switch(Integer.parseInt(type)){
				case 1:resId = R.string.ProfitDetailActivity_profit1;  break;
				case 2:resId = R.string.ProfitDetailActivity_profit2;  break;
				case 3:resId = R.string.ProfitDetailActivity_profit3;  break;
				default:resId = R.string.ProfitDetailActivity_profit1;
			}
			return mContext.getResources().getText(resId);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}
	
	/**
	 * Caches a group row's child views so recycled rows skip findViewById.
	 */
	private static class GroupViewHolder {
		private TextView tv_month;
		private ImageView iv_status;
		private TextView tv_status;
	}

	private static class ChildViewHolder {
		private TextView tv_type;
		private TextView tv_desc;
		private TextView tv_order_num;
		private TextView tv_money;
	}
}
