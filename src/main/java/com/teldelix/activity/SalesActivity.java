/*
 * Loads the detail of one claimed task and fills the screen's picture and labels from it. onCreate
 * reads taskId, shows the loading dialog and starts GainOngoingTaskDetailTesk, keeping a reference
 * to it. The handler dismisses the dialog, drops that reference and, on code 275 with ResultCode
 * "1000", fills the views from the Data object. onDestroy cancels a task that is still referenced.
 * The help button opens TaskHelperActivity with the same taskId.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GainOngoingTaskDetailTesk;
import com.teldelix.util.UILApplication;

import org.json.JSONObject;

/**
 * 任务销售: one claimed task (extra "taskId") with what I sold of its goods since the claim; its
 * help list opens from here.
 */
@SuppressLint("HandlerLeak")
public class SalesActivity extends BaseActivity {
	private String taskId;
	/**
	 * Non-null only while a request is running; the handler sets it to null when the result
	 * arrives.
	 */
	private GainOngoingTaskDetailTesk gainOngoingTaskDetailTesk = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales);
		mContext = this;
		setToolBar2(getString(R.string.my_sales_title));
		taskId = getIntent().getStringExtra("taskId");
		// Only the help button is registered; onClick acts on that id alone.
		findViewById(R.id.btn_task_help).setOnClickListener(this);
		LoadingDialog.showProgressDialog(mContext, mHandler);
		gainOngoingTaskDetailTesk = new GainOngoingTaskDetailTesk(mContext, mHandler);
		gainOngoingTaskDetailTesk.execute(taskId);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_task_help) {
			startActivity(new Intent(mContext, TaskHelperActivity.class).putExtra("taskId", taskId));
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			// Cleared first, so that onDestroy does not cancel a task that has already finished.
			gainOngoingTaskDetailTesk = null;
			try {
				// 275 is the only success code; every other code gets the timeout toast.
				if (msg.what != 275) {
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject jo = new JSONObject(msg.obj.toString());
				if (!jo.getString("ResultCode").equals("1000")) {
					Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
					return;
				}
				// Data must be a JSON object holding every key read below; any missing key throws
				// and ends in the catch block's timeout toast, leaving the labels set so far as
				// they are.
				JSONObject task = jo.getJSONObject("Data");
				ImageLoader.getInstance().displayImage(task.getString("GoodsImg"), (ImageView) findViewById(R.id.iv_product_pic),
						UILApplication.setOptions());
				text(R.id.tv_product_name, task.getString("GoodsTitle"));
				// Each raw value is formatted into its own string resource through getString(id,
				// arg).
				text(R.id.tv_task_rebates, getString(R.string.my_sales_task_rebates, task.getString("Task_Rabates")));
				text(R.id.tv_product_rebates, getString(R.string.my_sales_product_rebate, task.getString("GoodsRebates")));
				text(R.id.tv_product_price, getString(R.string.my_sales_product_price, task.getString("GoodsSellPrice")));
				text(R.id.tv_task_date, getString(R.string.my_sales_task_date, task.getString("GetTime")));
				text(R.id.tv_sold_num, getString(R.string.my_sales_sold_num, task.getString("SoldNum")));
				text(R.id.tv_sold_rebates, getString(R.string.my_sales_sold_rebates, task.getString("SoldRebates")));
			} catch (Exception e) {
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The view with this id must be a TextView, or the cast throws.
	 */
	private void text(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	protected void onDestroy() {
		// Only a request still in flight is cancelled; a finished one was already cleared by the
		// handler.
		if (gainOngoingTaskDetailTesk != null) {
			gainOngoingTaskDetailTesk.cancel(true);
			gainOngoingTaskDetailTesk = null;
		}
		super.onDestroy();
	}
}
