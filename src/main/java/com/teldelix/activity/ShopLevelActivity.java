/*
 * Shows the shop level table in an ExpandableListView, combining the level list from
 * GetStoreLevelListTask with the shop's sale amount from GetStoreTask. Both tasks start together
 * on create, share one loading dialog and report to mHandler. Each reply clears its own task
 * reference, so the dialog's close check depends on both. The level list is also saved to
 * preferences, and initView reads that saved copy so the adapter has levels before the network
 * answers.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.adapter.ShopLevelAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetStoreLevelListTask;
import com.teldelix.task.GetStoreTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopLevelActivity extends BaseActivity {
	protected static final String TAG = "ShopLevelActivity";
	private ExpandableListView expand_lv;
	private ShopLevelAdapter mAdapter;
	/** 当前店铺等级1~4 */
	private int shopLevel=1;
	/** 店铺销售金额 */
	private int saleAmount=0;
	private GetStoreLevelListTask mGetStoreLevelListTask=null;
	private GetStoreTask getStoreTask=null;
	private JSONArray shopLevelArray = null;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The shared dialog closes once neither task is still running.
			try {
			switch (msg.what) {
			case 250:
				// Clearing the reference before parsing means a JSON error in this case still lets
				// the dialog close once the other task is done.
				mGetStoreLevelListTask = null;
				if(msg.obj !=null){
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					shopLevelArray = jsonObject.getJSONArray("Data");
					Log.i(TAG, "shopLevelArray="+shopLevelArray.toString());
					//保存当前店铺等级类别
					SharedPreferencesUtil.getInstance(mContext).putStringValue("shopLevelArray", shopLevelArray.toString());
					mAdapter.setShopLevelArray(shopLevelArray);
					mAdapter.notifyDataSetChanged();
					// Groups are indexed in reverse of the level: level 1 opens group 3, level 4
					// opens group 0.
					expand_lv.expandGroup(4-shopLevel);
				}
				break;
				
			case 251:
				mGetStoreLevelListTask = null;
				break;
			
			case 15://店铺详细信息
				getStoreTask = null;
				JSONObject jsonObj = new JSONObject(msg.obj.toString());
				int code=jsonObj.getInt("ResultCode");
				String data=jsonObj.getString("Data");
				// Only ResultCode 1000 with a non-empty Data string updates the sale amount; any
				// other reply, like a parse failure caught below, shows the shop-info error toast.
				if(code==1000 && data!=null &&!data.equals("") ){
					JSONObject joshop = new JSONObject(data);
					saleAmount=joshop.getInt("saleAmount");
					mAdapter.setMyIntegrated(saleAmount);
					mAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(ShopLevelActivity.this, getString(R.string.get_shop_info_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case 1015:
				getStoreTask = null;	
				break;
				
			case 0:
				// Cancelling both tasks nulls both references, so the check below closes the
				// dialog.
				stopAllTask();	
				break;
			}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				if (msg.what == 15) {
					Toast.makeText(ShopLevelActivity.this, getString(R.string.get_shop_info_error), Toast.LENGTH_SHORT).show();
				}
			}
			if (mGetStoreLevelListTask == null && getStoreTask == null) {
				LoadingDialog.dismissProgressDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_shop_level, TypefaceHelper.FONT_BOLD));
		mContext = this;
		Bundle data = getIntent().getExtras();
		// Missing extras fall back to level 1 and zero sales; this saleAmount is shown until the
		// GetStoreTask reply replaces it.
		shopLevel=data.getInt("shopLevel", 1);
		saleAmount=data.getInt("saleAmount", 0);
		setToolBar2(getString(R.string.shopper_level));
		initView();
		initValue();
	}

	private void initValue() {
		/** 查询店铺等级任务 */
		runGetStoreLevelListTask();
		//获取店铺详情
		runGetStoreTask();
	}
	/** 查询店铺等级任务 */
	private void runGetStoreLevelListTask() {
		if (mGetStoreLevelListTask ==null) {
			// Both start methods show the same dialog; it stays open until the handler sees both
			// references null.
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mGetStoreLevelListTask = new GetStoreLevelListTask(mContext, mHandler);
			mGetStoreLevelListTask.execute();
		}
	}
	/** 查询店铺销售金额任务 */
	private void runGetStoreTask() {
		if (getStoreTask ==null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			getStoreTask = new GetStoreTask(mHandler, mContext);
			getStoreTask.execute();
		}
	}
	
	
	/** 关闭异步任务 */
	protected void stopAllTask() {

		if (mGetStoreLevelListTask !=null) {
			mGetStoreLevelListTask.cancel(true);
			mGetStoreLevelListTask = null;
		}
		
		if (getStoreTask !=null) {
			getStoreTask.cancel(true);
			getStoreTask = null;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAllTask();
	}


	private void initView() {
		expand_lv = (ExpandableListView) findViewById(R.id.expand_lv);
		String shopLevelSaved=SharedPreferencesUtil.getInstance(mContext).getStringValue("shopLevelArray");
		if(!TextUtils.isEmpty(shopLevelSaved)){
			try {
				shopLevelArray = new JSONArray(SharedPreferencesUtil.getInstance(mContext).getStringValue("shopLevelArray"));
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
		// The adapter takes a zero-based level (shopLevel 1 gives 0) and the saved array, which is
		// null when nothing was saved or the saved text failed to parse; the 250 reply later
		// replaces it.
		mAdapter = new ShopLevelAdapter(mContext, shopLevel - 1,saleAmount, shopLevelArray);
		expand_lv.setAdapter(mAdapter);
		
	}
}
