/*
 * Shows one task's details and lets the user claim it. onCreate reads the "taskId" extra, then
 * initValue starts a GainTaskByTaskIdTask whose reply, arriving at mHandler as code 270, fills the
 * images and labels through updateData. The claim button starts a TaskGetTask, whose reply arrives
 * as code 273. The two request fields double as "already running" guards and are cleared by the
 * stop methods, so each request can run again once its reply has been handled.
 */
package com.teldelix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GainTaskByTaskIdTask;
import com.teldelix.task.TaskGetTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.UILApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends BaseActivity {
	private static final String TAG = "TaskDetailActivity";
	private ImageView iv_pic, iv_product_pic;
	private TextView tv_product_name, tv_task_rebates, tv_product_rebates,
			tv_product_price, tv_task_date, tv_task_stock;
	private Button btn_get_task;
	private String taskId;
	private GainTaskByTaskIdTask gainTaskByTaskIdTask = null;
	private TaskGetTask taskGetTask = null;
	private JSONObject mJsonTaskById = null;
	private JSONObject mJsonGetTask = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_task_detail, TypefaceHelper.FONT_BOLD));
		// Must be read before initValue, which sends it with the first request.
		taskId = getIntent().getStringExtra("taskId");
		initView();
		initEvent();
		initValue();
	}
	private void initView(){
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_product_pic = (ImageView) findViewById(R.id.iv_product_pic);
		
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		tv_task_rebates = (TextView) findViewById(R.id.tv_task_rebates);
		tv_product_rebates = (TextView) findViewById(R.id.tv_product_rebates);
		tv_product_price = (TextView) findViewById(R.id.tv_product_price);
		tv_task_date = (TextView) findViewById(R.id.tv_task_date);
		tv_task_stock = (TextView) findViewById(R.id.tv_task_stock);
		
		btn_get_task = (Button) findViewById(R.id.btn_get_task);
	}
	
	private void initEvent(){
		btn_get_task.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runTaskGetTask();
			}
		});
	}
	
	private void initValue(){
		runGainTaskByTaskIdTask();
	}
	
	private void runGainTaskByTaskIdTask(){
		// The null check blocks a second concurrent lookup; the field is only cleared by
		// stopGainTaskByTaskIdTask.
		if (gainTaskByTaskIdTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			gainTaskByTaskIdTask = new GainTaskByTaskIdTask(mContext, mHandler);
			gainTaskByTaskIdTask.execute(taskId);
		}
	}
	private void stopGainTaskByTaskIdTask(){
		if (gainTaskByTaskIdTask != null) {
			gainTaskByTaskIdTask.cancel(true);
			gainTaskByTaskIdTask = null;
		}
	}
	
	private void runTaskGetTask(){
		// The null check turns repeated taps on the claim button into a single request until its
		// reply, or a failure, clears the field.
		if (taskGetTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			taskGetTask = new TaskGetTask(mContext, mHandler);
			taskGetTask.execute(taskId);
		}
	}
	private void stopTaskGetTask(){
		if (taskGetTask != null) {
			taskGetTask.cancel(true);
			taskGetTask = null;
		}
	}
	
	protected void stopAllTask() {
		stopGainTaskByTaskIdTask();
		stopTaskGetTask();
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismissed before dispatch, so the shared loading dialog closes for any reply
				// from either task.
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 270:
					// The finished task is stopped and its field cleared before the reply is
					// parsed, so a later lookup can start even if parsing throws.
					stopGainTaskByTaskIdTask();
					refreshTaskByTaskId(msg.obj);
					break;
				case 273:
					stopTaskGetTask();
					refreshTaskGet(msg.obj);
					break;
				case 0:
					stopAllTask();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				stopAllTask();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void refreshTaskByTaskId(Object obj) throws Exception{
		// A null obj is ignored silently. The dialog is already dismissed by the handler, so the
		// screen simply stays empty.
		if (obj != null ) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG,"refreshTaskByTaskId:" + jo.toString());
			if (jo.getString("ResultCode").equals("1000") 
					&& !jo.getString("Data").equalsIgnoreCase("null")
					&& jo.getString("Data").length() > 0) {
				updateData(jo.getJSONObject("Data"));
			}else{
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The images load asynchronously through the shared ImageLoader. The text fields are set in
	 * order, so a missing key aborts the rest. For example, if "GoodsSellPrice" is absent, the
	 * name and both rebate labels are set, but the price, date and stock labels keep their layout
	 * text, and the error is only logged.
	 */
	private void updateData(JSONObject json) {
		try {
			String Task_Img = json.getString("Task_Img");
			String GoodsImg = json.getString("GoodsImg");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader mImageLoader = ImageLoader.getInstance();
			mImageLoader.displayImage(Task_Img, iv_pic, options);
			mImageLoader.displayImage(GoodsImg, iv_product_pic, options);
			tv_product_name.setText(json.getString("GoodsTitle"));
			tv_task_rebates.setText(mContext.getString(
					R.string.my_sales_task_rebates,
					json.getString("Task_Rabates")));
			tv_product_rebates.setText(mContext.getString(
					R.string.my_sales_product_rebate,
					json.getString("GoodsRebates")));
			tv_product_price.setText(mContext.getString(
					R.string.my_sales_product_price,
					json.getString("GoodsSellPrice")));
			tv_task_date.setText(mContext.getString(R.string.my_sales_task_date,
					json.getString("Task_Begintime")));
			tv_task_stock.setText(mContext.getString(R.string.my_sales_task_stock,
					json.getString("Task_Num")));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	private void refreshTaskGet(Object obj) throws Exception{
		if (obj != null ) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG,"refreshTaskGet:" + jo.toString());
			// Only a failed claim is handled here: ResultCode other than "1000", or a Data value
			// that is JSON null or empty. That case shows the server message, flags
			// NewTaskFragment to reload and closes this screen.
			if (!jo.getString("ResultCode").equals("1000") 
					|| jo.getString("Data").equalsIgnoreCase("null")
					|| jo.getString("Data").length() <= 0) {
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
				NewTaskFragment.refresh = true;
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		stopAllTask();
		super.onDestroy();
	}
}
