package com.teldelix.adapter;

import android.content.Context;

import com.teldelix.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** My ongoing tasks (GainOngoingTaskList): the rows of the new tasks, with when I claimed each. */
public class TaskManageAdapter extends NewTaskAdapter {

	public TaskManageAdapter(Context context, JSONArray items) {
		super(context, items);
	}

	@Override
	protected String more(JSONObject task) {
		return mContext.getString(R.string.my_sales_task_date, task.optString("GetTime"));
	}
}
