/*
 * Shows the user's private-message list in a pull-to-refresh list and lets them open a
 * conversation or delete one. Loading runs through GainNotReadMessListTask and deletion through
 * MessageDeleteTask. Both report back to the single handler, which dismisses the loading dialog,
 * parses the reply and updates mJsonArray and the adapter. Each task field is non-null only while
 * that task is in flight, so the run methods start at most one of each at a time, and the handler
 * clears the field when its reply arrives. The list reloads on every onResume, on pull-down, and
 * after a successful delete.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.PrivateMessageAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GainNotReadMessListTask;
import com.teldelix.task.MessageDeleteTask;
import com.teldelix.util.FontManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private static final String TAG = "MessageActivity";
    private PrivateMessageAdapter adapter;
    /**
     * Holds the current list rows. It is replaced whole on each successful load and read by
     * position in the click handlers.
     */
    private JSONArray mJsonArray = new JSONArray();
	private PullToRefreshListView ll_pullview;
	private GainNotReadMessListTask gainNotReadListTask;
	private MessageDeleteTask messageDeleteTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagelist);
        mContext = this;
        initView();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			// The dialog is dismissed before the code is examined, so every reply, failures
			// included, hides it.
			LoadingDialog.dismissProgressDialog();
			try {
                JSONObject jsonObj = null;
                // A reply whose JSON has no Message field is only logged here; the cases below still run.
                if(msg.obj != null){
                	jsonObj = new JSONObject(msg.obj.toString());
                	try{
                		jsonObj.getString("Message");
                	}catch(Exception e){
                		Log.e(TAG, e.toString());
                	}
                }
				switch (msg.what)
				{
				case 155:
					stopAllTask();
					break;
				case 0:
						Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 2262://获取私信列表成功
					// Clearing the field lets runGainNotReadMessageTask start a new load next
					// time.
					gainNotReadListTask = null;
					if(ll_pullview.isRefreshing()){
						ll_pullview.onRefreshComplete();
					}
					handleGainNotReadMessage(jsonObj);
					break;
				case 2263://获取私信列表失败
					gainNotReadListTask = null;
					if(ll_pullview.isRefreshing()){
						ll_pullview.onRefreshComplete();
					}
					Toast.makeText(MessageActivity.this, jsonObj.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				case 2268://删除私信列表成功
					messageDeleteTask = null;
					// Only a ResultCode of 1000 counts as a successful delete. In that case the
					// server's message is shown and the list is reloaded, so the removed row
					// disappears.
					if(jsonObj.getInt("ResultCode") == 1000){
						Toast.makeText(MessageActivity.this, jsonObj.getString("Message"), Toast.LENGTH_SHORT).show();
						runGainNotReadMessageTask();
					}
					break;
				case 2269://删除私信列表失败
					messageDeleteTask = null;
					break;
				default:
					break;
				}
			} catch (Exception e) {
				
			}
		};
	};
	/**
	 * 处理获取私信列表成功
	 * @param jsonObj 返回数据
	 * @throws JSONException
	 */
	protected void handleGainNotReadMessage(JSONObject jsonObj) throws JSONException {
		// Data carries the list as a JSON array string; a blank value yields an empty list instead
		// of a parse attempt.
		String strData = jsonObj.getString("Data");
		if(strData.equals("") || strData == null){// 数据为空时使用空列表
			mJsonArray = new JSONArray();
		}else{
			mJsonArray = new JSONArray(strData);
		}
		
		// The adapter gets the new array, and notifyDataSetChanged then redraws the rows.
		adapter.updateGoodsData(mJsonArray);
	    adapter.notifyDataSetChanged();
	}
	
	/**
	 * Cancels whichever of the two tasks is still running and nulls its field so a later run can
	 * start a fresh one. Called on timeout, on code 155 and from onDestroy.
	 */
	protected void stopAllTask(){
		if(gainNotReadListTask != null){//停止获取私信列表的线程
			gainNotReadListTask.cancel(true);
			gainNotReadListTask = null;
		}
		if(messageDeleteTask != null){
			messageDeleteTask.cancel(true);
			messageDeleteTask = null;
		}
	}

	private void initValue() {

	}
	/**
	 * 运行线程，删除私信列表
	 * */
	private void runMessageDeleteTask(String fromMastId){
		// The loading dialog is shown only if it is not already visible, so a load started during
		// a delete reuses the same dialog.
		if(!LoadingDialog.isShowing()){
			LoadingDialog.showProgressDialog(mContext, handler);
		}
		// If a delete is already in flight, this call only touches the dialog.
		if(messageDeleteTask == null){
			messageDeleteTask = new MessageDeleteTask(MessageActivity.this, handler);
			String params[] = new String[]{fromMastId};
			messageDeleteTask.execute(params);
		}
	};
	/**
	 * 运行线程，获取私信列表
	 * */
	private void runGainNotReadMessageTask(){
		if(!LoadingDialog.isShowing()){
			LoadingDialog.showProgressDialog(mContext, handler);
		}
		// Starts a load only when none is running; no parameters are passed to the task.
		if(gainNotReadListTask == null){
			gainNotReadListTask = new GainNotReadMessListTask(MessageActivity.this, handler);
			String params[] = new String[]{};
			gainNotReadListTask.execute(params);
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		runGainNotReadMessageTask();
	}
	/*
     * 初始化标题栏
     * */
	private void initTitleBar() {
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.messagetitle);
		FontManager.setFont(tvTopTitle, MessageActivity.this, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}
	
	private void initView() {
		initTitleBar();
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_message_list);
		// Only pull-down refresh is enabled, which is why onPullUpToRefresh stays empty.
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainNotReadMessageTask();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		ListView actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
        adapter = new PrivateMessageAdapter(mContext, mJsonArray);
        actualListView.setAdapter(adapter);
		actualListView.setFocusable(false);
        actualListView.setOnItemClickListener(this);
        actualListView.setOnItemLongClickListener(this);
        adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAllTask();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back://返回
			ShopFragment.setNeedRefreshMyShop();
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent=new Intent(this,ChatActivity.class);
		try {
			// ListView positions run one ahead of the array indexes, so position 1 maps to index
			// 0. If reading the row fails, the chat still opens without extras as long as the list
			// is not empty.
			JSONObject jo=mJsonArray.getJSONObject(arg2 - 1);
			intent.putExtra("name",jo.getString("StoreName"));
			intent.putExtra("storeid",jo.getString("StoreId"));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	    // With an empty list, no chat is opened.
	    if(mJsonArray.length()!=0){
	    	startActivity(intent);
	    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	    } 
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,final long arg3) {
		try {
			// Uses the same position-minus-one mapping as onItemClick. Returning true consumes the
			// long press, so no normal click follows it.
			JSONObject jo=mJsonArray.getJSONObject(arg2 - 1);
			showSelect(jo.getString("StoreName"), jo.getString("StoreId"));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return true;
	}
	private void showSelect(String name, final String id){
		final String[] menuItems = {getString(R.string.message_delete), getString(R.string.common_cancel)};
		Dialog alertDialog = new AlertDialog.Builder(mContext).
				setTitle(name).
				setItems(menuItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						// Indexes follow menuItems: 0 is delete, 1 is cancel.
						case 0://确定删除第一项信息
							// Deletion is keyed by StoreId, passed as the task's only parameter.
							runMessageDeleteTask(id);
							break;
						case 1://取消第二项信息
							break;
						default:
							break;
					}
				}
			}).create();
			alertDialog.show();
	}
}
