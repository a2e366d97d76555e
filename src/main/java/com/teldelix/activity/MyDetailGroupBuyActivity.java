/*
 * Shows the detail of one group-buy order, identified by the "guid" intent extra. onCreate binds
 * the views and the participant grid, then starts a GetGroupDetailInfoTask. The task's outcome
 * comes back to mHandler as a message code. On code 248, the "Data" object is parsed and setData
 * fills in the image, title, prices and the list of joiner names. On code 249 or 0, the task ends.
 * The task field doubles as an in-flight guard, so it has to be cleared or cancelled before
 * another request can start.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.adapter.DetailGroupBuyAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetGroupDetailInfoTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.UILApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailGroupBuyActivity extends BaseActivity{
	
	protected static final String TAG = "MyDetailGroupBuyActivity";
	/**
	 * Key sent to the detail task; null when the intent carries no "guid" extra.
	 */
	private String guid;
	private LinearLayout ll_null;
	private ImageView iv_goods_head;
	private TextView tv_goods_name,tv_now_price,tv_togetherprice;
	/**
	 * Non-null only while a request is running, so runGetGroupDetailInfoTask ignores calls until
	 * the handler or stopAllTask clears it.
	 */
	private GetGroupDetailInfoTask mGetGroupDetailInfoTask = null;
	private DetailGroupBuyAdapter detailAdapter;
	private JSONObject mJson;
	/**
	 * The adapter is built on this same list instance, and setData appends to it without clearing
	 * it first.
	 */
	private List<String> mJoinerNameList = new ArrayList<String>();
	private GridView mGridView;
	
	 /**
	  * Every message first closes the loading dialog opened in runGetGroupDetailInfoTask, whatever
	  * its code, including unknown ones.
	  */
	 @SuppressLint("HandlerLeak")
	 private Handler mHandler = new Handler(){
	    	
	    	public void handleMessage(Message msg) {
	    		LoadingDialog.dismissProgressDialog();
	    		switch (msg.what) {
	    			// 异常
					case 0:
						// Code 0 cancels and clears the task so a later request can run.
						stopAllTask();
						break;
					// 成功
					case 248:
						// Cleared before parsing, so the guard is released even if the response
						// turns out to be malformed.
						mGetGroupDetailInfoTask = null;
						if(msg.obj!=null){
							try {
								// The response must look like {"Data": {...}}; a missing key or
								// unparsable text throws JSONException, which is only logged, and
								// the views stay unfilled.
								mJson = new JSONObject(msg.obj.toString()).getJSONObject("Data");
								Log.i(TAG, "mJson="+mJson.toString());
								setData();
							} catch (JSONException e) {
								Log.e(TAG, e.toString());
							}
						}
						break;
					// 失败
					case 249:
						// Code 249 only releases the guard; the grid stays empty and shows
						// ll_null.
						mGetGroupDetailInfoTask = null;
						break;
					default:
						break;
				}
	    	};
	    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(MyDetailGroupBuyActivity.this, R.layout.activity_mygroupdetail, TypefaceHelper.FONT_BOLD));
		// mContext must be set before initView and initValue, which hand it to the adapter, the
		// dialog and the task.
		mContext = MyDetailGroupBuyActivity.this;
		guid = getIntent().getStringExtra("guid");
		initTitleBar();
		initView();
		// initView has to run before initValue, because the response handler writes into the views
		// and into detailAdapter created there.
		initValue();
		initEvent();
	}

	private void initEvent() {

	}

	private void initValue() {
		runGetGroupDetailInfoTask();
	}
	
    private void runGetGroupDetailInfoTask(){
    	if(mGetGroupDetailInfoTask==null){
    		LoadingDialog.showProgressDialog(mContext,mHandler);
    		mGetGroupDetailInfoTask = new GetGroupDetailInfoTask(mContext,mHandler);
    		// guid is passed as the task's only argument.
    		mGetGroupDetailInfoTask.execute(guid);
    	}
    }
    
    protected void stopAllTask() {
		if(mGetGroupDetailInfoTask!=null){
			mGetGroupDetailInfoTask.cancel(true);
			mGetGroupDetailInfoTask = null;
		}
	}

    protected void setData() {
    	try {

			String productImage  = mJson.getString("Article_Img_X");
						
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Loaded asynchronously into iv_goods_head using the shared display options.
			imageLoader.displayImage(productImage, iv_goods_head, options);
			tv_goods_name.setText(mJson.getString("Article_Title"));
			//赋值
			tv_now_price.setText(String.format(mContext.getResources().getString(R.string.mygroup_price),mJson.getString("Article_Sell_Price")));
			tv_togetherprice.setText(String.format(mContext.getResources().getString(R.string.mygroup_group_price),mJson.getString("Group_Price")));
			
			// 获得参团者名称--成员参团
			JSONArray joinArray = mJson.getJSONArray("GroupParticipants");
			Log.i(TAG, "joinArray = " + joinArray.toString());
			for (int i = 0; i < joinArray.length(); i++) {
				// Each participant element must contain "Group_Contact_Name"; if one lacks it, the
				// names already appended are not pushed to the adapter.
				String name = joinArray.getJSONObject(i).getString("Group_Contact_Name");
				mJoinerNameList.add(name);
			}
			detailAdapter.updateData(mJoinerNameList);
			detailAdapter.notifyDataSetChanged();
					
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
    	
	}

	private void initTitleBar() {
		((TextView)this.findViewById(R.id.tv_top_title)).setText(R.string.groupon);
		LinearLayout ll_back=(LinearLayout) this.findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}
	
	private void initView(){
		
		ll_null = (LinearLayout) findViewById(R.id.ll_null);
		iv_goods_head = (ImageView) findViewById(R.id.iv_goods_head);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_now_price = (TextView) findViewById(R.id.tv_now_price);
		tv_togetherprice = (TextView) findViewById(R.id.tv_togetherprice);
		// 拼团成员-列表
		mGridView = (GridView) findViewById(R.id.gv_join_persons);
		// ll_null shows while the grid has no items: before the response arrives, or when there
		// are no participants.
		mGridView.setEmptyView(ll_null);
		detailAdapter = new DetailGroupBuyAdapter(mContext, mJoinerNameList);
		mGridView.setAdapter(detailAdapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
}
