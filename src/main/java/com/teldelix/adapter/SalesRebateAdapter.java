/*
 * Lists sales rebate totals by month as a vertical timeline, one row per SalesRebateGroupInfo.
 * getView reuses a ViewHolder that also keeps the backgrounds and text colors the row layout had
 * when inflated, so the highlighted first row can restore them after its view served as an
 * ordinary row. Separator visibility depends on the row's place in the list, and
 * formatMonthDispInfo builds the two-line month and year label.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.bean.SalesRebateGroupInfo;
import com.teldelix.util.FontUtil;

import java.util.List;

public class SalesRebateAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater listContainer;
	/**
	 * Kept by reference; getCount and getView read its current size and entries.
	 */
	private List<SalesRebateGroupInfo> groupInfoList;
	
	
	public SalesRebateAdapter(Context mContext, List<SalesRebateGroupInfo> groups){
		context = mContext;
		listContainer = LayoutInflater.from(context);
		groupInfoList = groups;
		
	}
	
	@Override
	public int getCount() {
		return groupInfoList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("SalesRebateAdapter", "getView");
		 ViewHolder viewHolder;
		 
		 if(convertView == null){
			 viewHolder = new ViewHolder();
			 convertView = listContainer.inflate(R.layout.item_sale_rebate, null);
			
			 viewHolder.iv_seprate_point = (ImageView)convertView.findViewById(R.id.iv_seprate_point);
			 viewHolder.tv_month = (TextView)convertView.findViewById(R.id.tv_month);
			 viewHolder.view_seprator_up = (View)convertView.findViewById(R.id.view_seprator_up);
			 viewHolder.view_seprator_down = (View)convertView.findViewById(R.id.view_seprator_down);
			 viewHolder.tv_rebate = (TextView)convertView.findViewById(R.id.tv_rebate);
			 viewHolder.tv_detail = (TextView)convertView.findViewById(R.id.tv_detail);
			 // Captured right after inflating, before any restyling, so they hold the layout's own
			 // drawables and colors.
			 viewHolder.monthBg = viewHolder.tv_month.getBackground();
			 viewHolder.pointBg = viewHolder.iv_seprate_point.getBackground();
			 viewHolder.rebateBg = viewHolder.tv_rebate.getBackground();
			 viewHolder.detailBg = viewHolder.tv_detail.getBackground();
			 viewHolder.monthColors = viewHolder.tv_month.getTextColors();
			 viewHolder.detailColors = viewHolder.tv_detail.getTextColors();
			 
			 FontUtil.setFont(viewHolder.tv_month, context, "fonts/xiyuan.ttf");
			 FontUtil.setFont(viewHolder.tv_rebate, context, "fonts/xiyuan.ttf");
			 FontUtil.setFont(viewHolder.tv_detail, context, "fonts/xiyuan.ttf");
			
			 
			 
			 convertView.setTag(viewHolder);
		 }else{
			 viewHolder = (ViewHolder) convertView.getTag();
		 }
		 
		// Hides the line above the first row and below the last: with 3 groups, row 0 shows only
		// the down line, row 1 both, row 2 only the up line. With a single group row 0 hides both,
		// since the first branch is taken before the last-row check.
		if(position == 0){
			viewHolder.view_seprator_down.setVisibility(groupInfoList.size() == 1 ? View.INVISIBLE : View.VISIBLE);
			viewHolder.view_seprator_up.setVisibility(View.INVISIBLE);
		}else if (position == (groupInfoList.size()-1)){
			viewHolder.view_seprator_up.setVisibility(View.VISIBLE);
			viewHolder.view_seprator_down.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.view_seprator_up.setVisibility(View.VISIBLE);
			viewHolder.view_seprator_down.setVisibility(View.VISIBLE);
		}
		
		//头部效果样式设置
		if(position==0){
			viewHolder.tv_month.setTextColor(Color.WHITE);
			viewHolder.tv_rebate.setTextColor(context.getResources().getColor(R.color.red));
			viewHolder.tv_detail.setTextColor(Color.WHITE);
			viewHolder.tv_month.setBackgroundDrawable(viewHolder.monthBg);
			viewHolder.iv_seprate_point.setBackgroundDrawable(viewHolder.pointBg);
			viewHolder.tv_rebate.setBackgroundDrawable(viewHolder.rebateBg);
			viewHolder.tv_detail.setBackgroundDrawable(viewHolder.detailBg);
		}else{
			viewHolder.tv_month.setTextColor(viewHolder.monthColors);
			viewHolder.tv_detail.setTextColor(viewHolder.detailColors);
			viewHolder.tv_month.setBackgroundResource(R.drawable.grey_circle);
			viewHolder.iv_seprate_point.setBackgroundResource(R.drawable.grey_circle_s);
			viewHolder.tv_rebate.setBackgroundResource(R.drawable.greyline_rectangle);
			viewHolder.tv_rebate.setTextColor(Color.GRAY);
			viewHolder.tv_detail.setBackgroundColor(context.getResources().getColor(R.color.seprator_line));
		}
			
		viewHolder.tv_month.setText(formatMonthDispInfo(groupInfoList.get(position).getMonth()));
		// Profit is shown after the currency sign, as the value getProfit returns.
		viewHolder.tv_rebate.setText("￥"+groupInfoList.get(position).getProfit());
		return convertView;
	}

	/**
	 * Takes the first four characters as the year and the last two as the month, so a string
	 * shorter than four characters makes substring throw. For example 201905 becomes 05 in bold at
	 * 1.6 times size, a newline, then 2019 at 0.8 times size. The year span starts at end + 1 to
	 * step past the newline: month covers 0 to 2, the newline sits at 2, the year covers 3 to 7.
	 */
	private SpannableStringBuilder formatMonthDispInfo(String date) {
		SpannableStringBuilder resBuilder = new SpannableStringBuilder();
		int length = date.length();

		String monthString = date.substring(length - 2);// 日期月份
		String year = date.substring(0, 4);// 日期年份

		resBuilder.append(monthString);
		int start = 0;
		int end = monthString.length();

		resBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start,
				end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		resBuilder.setSpan(
				new RelativeSizeSpan((float) 1.6), // 设置字体大小
				start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 添加换行
		resBuilder.append("\n");

		start = end + 1;
		end = start + year.length();

		resBuilder.append(year);
		resBuilder.setSpan(
				new RelativeSizeSpan((float) 0.8), // 设置字体大小
				start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return resBuilder;
	}

	/**
	 * Static, so it holds no reference to the adapter; besides the child views it keeps the
	 * inflate-time backgrounds and text colors used to restore the first row.
	 */
	private static class ViewHolder{
		
		 private View view_seprator_down;
		 private ImageView iv_seprate_point;
		 private	TextView tv_month;
		 private	View view_seprator_up;
		 private	TextView tv_rebate;
		 private TextView tv_detail;
		 private Drawable monthBg;
		 private Drawable pointBg;
		 private Drawable rebateBg;
		 private Drawable detailBg;
		 private ColorStateList monthColors;
		 private ColorStateList detailColors;
	}
}
