/*
 * Lists the products of one flash-sale activity and opens a product's detail page when clicked.
 * initValue reads the activity id from the data extra, shows a progress dialog and starts
 * GainActivityByIdTask with that id and order style 4. The task reports through handler, which
 * dismisses the dialog and builds a SaleFlashAdapter from the Data array on message 169. On
 * message 0 it shows a timeout toast, and afterwards it cancels and clears the task. onPreview
 * passes the clicked row's productId, the same activity id and the order style to ActGoodsDetail.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.adapter.SaleFlashAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GainActivityByIdTask;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 限时抢购活动页面 
 */
public class SaleFlashActivity extends BaseActivity {
	
	//控件start
	LinearLayout ll_back;	//返回
	TextView tv_top_title;  //标题
	ImageView iv_tip;       //无数据提示
	ListView lv_sale;       //列表

	/**
	 * Created only after a successful response; until then the list has no adapter.
	 */
	SaleFlashAdapter adapter;
	//描述：限时抢购列表数据
	JSONArray value = null;
	//描述：活动信息请求任务
	GainActivityByIdTask gainActivityByIdTask = null;
	//描述：活动ID
	private String ACTIVITY_ID="";		
	//描述：活动类型
	private String ORDERSTYLE_ID="4";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_sale_flash);
		// mContext is set before initView and initValue because both of them use it.
		mContext = this;
		initView();
		initValue();
	}
	
	//点击事件处理
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			//返回
			case R.id.ll_back:
				finish();
				break;
			//预览
			case R.id.ll_sale_flash:
			case R.id.tv_sale:
				// The view's tag must hold the row's JSONObject with a productId. A failing cast
				// or a missing field is swallowed by the empty catch, so nothing opens.
				onPreview((JSONObject) v.getTag());
				break;		
				
			default:
				break;
			}
		} catch (Exception e) {

		}
	}
	
	@Override
	public void onDestroy() {
		//描述：销毁activity时关闭异步请求
		stopAllTask();
		super.onDestroy();
	}
	
	//初始化控件
	private void initView() {
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);//显示返回
		tv_top_title = (TextView)findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.sale_flash_title); //限时抢购
		ll_back.setVisibility(View.VISIBLE);
		iv_tip = (ImageView)findViewById(R.id.iv_tip);
		lv_sale = (ListView)findViewById(R.id.lv_sale);
		FontUtil.setFont(tv_top_title, mContext,"fonts/zhunyuan.ttf");
	}
	
	/**
	 * If the data extra is missing or has no id, the catch ignores the error: no dialog is shown
	 * and no request starts.
	 */
	private void initValue() {
		try {	
			//获得活动id
			ACTIVITY_ID = new JSONObject(getIntent().getStringExtra("data")).getString("id");
			
			//显示进度条
			LoadingDialog.showProgressDialog(mContext, handler);
			//请求参数：活动id和活动类型
			String[] p={ACTIVITY_ID,ORDERSTYLE_ID};
			
			//请求活动信息
			gainActivityByIdTask = new GainActivityByIdTask(mContext, handler, 1);
			gainActivityByIdTask.execute(p);	
		} catch (Exception e) {
		
		}
	}
	
	//处理接口返回
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the dialog, and the finally block always cancels and clears
			// the task. Any message other than 169 or 0 does nothing else, and an exception from
			// reflashView shows the timeout toast.
			try {
				super.handleMessage(msg);
				//关闭进度框
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				//刷新列表取得数据
				case 169:
					reflashView(msg.obj);
					break;
				//网络超时
				case 0:
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;

				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
			}finally{
				//销毁异步
				stopAllTask();
			}
		}
	};
	
	
	//取得限时抢购列表后更新视图
	private void reflashView(Object obj) throws Exception {
		//后台返回的活动信息
		JSONObject jo = new JSONObject(obj.toString());
		//检测返回值：判断是否成功,判断是否带有数据
		if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 0 ) {
			
			//取得活动列表
			value = jo.getJSONArray("Data");
			
			//活动列表
			adapter = new SaleFlashAdapter(this, value);
			// Reached only when ResultCode is 1000 and Data is neither empty nor the text null;
			// otherwise the server's Message is shown as a toast.
			lv_sale.setAdapter(adapter);		
			
			//检测返回值：无具体活动
		} else {	
			Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();	
		}
	}
	
	//进行具体页面预览
	private void onPreview(JSONObject jo) throws Exception {
		//描述：打开商品详情，活动id和活动类型使用当前页面的
		Intent intent = new Intent(mContext, ActGoodsDetail.class);
		intent.putExtra("id", jo.getString("productId"));
		intent.putExtra("isFromTimeBuy", true);
		intent.putExtra("ACTIVITY_ID", ACTIVITY_ID);
		intent.putExtra("ORDERSTYLE_ID", ORDERSTYLE_ID);
		startActivity(intent);

	}
	
	//描述：activity销毁时关闭异步请求
	private void stopAllTask() {
		// The null check lets this run twice, once from the handler and again from onDestroy,
		// without error.
		if (gainActivityByIdTask != null) {
			gainActivityByIdTask.cancel(true);
			gainActivityByIdTask = null;
		}
	}


}
