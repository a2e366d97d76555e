/*
 * Rows of task objects from a JSONArray: getView loads the picture from "Task_Img", sets the goods
 * title and a rebate line formatted from a string resource, and asks more for the last line.
 * Subclasses change only that last line by overriding more, as TaskManageAdapter does.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/** The new tasks (GainUnReceiveTaskList): picture, goods, task rebate, what is left and the start. */
public class NewTaskAdapter extends BaseAdapter {
	protected Context mContext;
	protected JSONArray mItems;

	public NewTaskAdapter(Context context, JSONArray items) {
		mContext = context;
		mItems = items;
	}

	/**
	 * Replaces the array without notifying; the caller must call notifyDataSetChanged to redraw
	 * with the new count.
	 */
	public void setData(JSONArray items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length();
	}

	@Override
	public Object getItem(int position) {
		return mItems.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task, null);
		}
		JSONObject task = mItems.optJSONObject(position);
		// Every field is read with optString, so a missing key shows as empty text instead of
		// throwing.
		ImageLoader.getInstance().displayImage(task.optString("Task_Img"), (ImageView) convertView.findViewById(R.id.iv_task_img),
				UILApplication.setOptions());
		text(convertView, R.id.tv_task_title, task.optString("GoodsTitle"));
		text(convertView, R.id.tv_task_rebates, mContext.getString(R.string.my_sales_task_rebates, task.optString("Task_Rabates")));
		text(convertView, R.id.tv_task_more, more(task));
		return convertView;
	}

	/** The row's last line: here what is left and since when. */
	protected String more(JSONObject task) {
		// Two formatted strings joined by two spaces: the remaining stock first, then the start
		// time.
		return mContext.getString(R.string.my_sales_task_stock, task.optString("Task_Num")) + "  "
				+ mContext.getString(R.string.my_sales_task_date, task.optString("Task_Begintime"));
	}

	/**
	 * Finds the TextView by id within the row and sets its text; it is shared with subclasses in
	 * the package.
	 */
	static void text(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}
}
