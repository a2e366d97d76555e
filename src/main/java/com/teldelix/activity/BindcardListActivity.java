/*
 * Shows the bound bank card list and sets the title and action button from the "bankStatus" intent
 * extra. A GainBindBankListTask can be started from initData, from onResume while the static
 * needRefresh flag is true, or by pull-to-refresh, and it posts its reply to mHandler. The handler
 * dismisses the loading dialog and passes the reply to refreshBindBankList. It then always ends
 * the pull refresh and cancels and clears the task, so the next start is allowed. The first card's
 * id is kept and sent to BindcardActivity when the toolbar action is tapped.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.BindBankcardAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GainBindBankListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindcardListActivity extends BaseActivity {

	protected static final String TAG = "BindcardListActivity";
	/**
	 * Static, so it is shared by every instance; this class only ever clears it, after a
	 * successful load or on status "3", so onResume refetches only until then.
	 */
	public static boolean needRefresh = true;

	private PullToRefreshListView lv_pull;
	private BaseActivity mActivity;
	private BindBankcardAdapter mAdapter;
	private ListView mListView;

	private Button action;
	/**
	 * Replaced in initData by the intent extra, which may be null; refreshBindBankList then skips
	 * the status branch through TextUtils.isEmpty.
	 */
	private String bankStatus = "0";

	private JSONArray mJsonArray = new JSONArray();
	/**
	 * Id of the first card in the latest list; it stays 0 if no non-empty list has arrived.
	 */
	private int id = 0;

	private GainBindBankListTask gainBindBankListTask;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				// 获取绑定的银行卡列表
				case 400:
					refreshBindBankList(msg.obj);
					break;
				case 0:
					// A reply under what 0 only shows the timeout toast, and the finally block
					// still runs.
					showToast(getString(R.string.common_network_timeout));
					break;
				default:
					break;
				}
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());
			} finally {
				// ListView is refreshed
				lv_pull.onRefreshComplete();

				// Clearing the task field here is what lets runGainBindBankListTask start another
				// request; without it, the null guard would block every later refresh.
				stopAllTask();
			}
		}
	};

	private void runGainBindBankListTask() {
		// The guard keeps requests from overlapping: onCreate starts a task and onResume, with
		// needRefresh still true, calls again at once, but only one task runs.
		if (gainBindBankListTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			gainBindBankListTask = new GainBindBankListTask(mContext, mHandler);
			gainBindBankListTask.execute();
		}
	}

	private void stopGainBindBankListTask() {
		if (gainBindBankListTask != null) {
			gainBindBankListTask.cancel(true);
			gainBindBankListTask = null;
		}
	}

	protected void stopAllTask() {
		stopGainBindBankListTask();
	}

	protected void refreshBindBankList(Object obj) {
		try {
			// Only a true result leads to "Data" being parsed; on false the list is left as it
			// was, but the status branch below still runs.
			boolean bol = handleHttpResult2(obj, true, false);
			if (bol) {
				JSONObject jsonObject = new JSONObject(obj.toString());
				JSONArray jsonArray = jsonObject.getJSONArray("Data");
				mJsonArray = jsonArray;
				mAdapter.setData(mJsonArray);
				mAdapter.notifyDataSetChanged();
				needRefresh = false;
				if (mJsonArray.length() > 0) {
					id = mJsonArray.getJSONObject(0).getInt("id");
				}
			}
			// Runs on every reply. "0" and "3" make the button clickable with new text, "1", "2"
			// and "4" hide it, and any other value leaves it unclickable as initView set it.
			if (!TextUtils.isEmpty(bankStatus)) {
				if (bankStatus.equals("0")) {// 未绑卡
					setToolBar2("银行卡绑定");
					action.setText("填写");
					action.setClickable(true);
				} else if (bankStatus.equals("1")) {// 审核中
					setToolBar2("待审核");
					action.setVisibility(View.GONE);
				} else if (bankStatus.equals("2")) {// 已审核
					setToolBar2("待验证");
					action.setVisibility(View.GONE);
				} else if (bankStatus.equals("3")) {// 审核失败
					setToolBar2("审核失败");
					action.setText("银行卡绑定");
					action.setClickable(true);
					// Status "3" empties the shown list even after a successful load, while
					// mJsonArray and id still hold the loaded cards.
					mAdapter.setData(new JSONArray());
					mAdapter.notifyDataSetChanged();
					needRefresh = false;
				} else if (bankStatus.equals("4")) {// 已验证
					setToolBar2("已验证");
					action.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		// mContext must be set before initTopView, which reads it.
		mContext = BindcardListActivity.this;
		mActivity = BindcardListActivity.this;

		// initView must come before initData, because the reply handling uses lv_pull, mAdapter
		// and action.
		initTopView();
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		lv_pull
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						runGainBindBankListTask();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			runGainBindBankListTask();
		}
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setToolBar2(mContext.getString(R.string.wallet_bankcard_bind_title),
				getString(R.string.wallet_bindcard_add),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 添加银行卡绑定
						startActivity(new Intent(mContext, BindcardActivity.class).putExtra("id", id));
						// Closes this list after opening the form, so this screen is not left
						// beneath it.
						finish();
					}
				});
	}

	private void initData() {
		bankStatus = getIntent().getStringExtra("bankStatus");

		runGainBindBankListTask();

	}

	private void initView() {
		lv_pull = (PullToRefreshListView) findViewById(R.id.lv_pull);
		lv_pull.setEmptyView(findViewById(R.id.tv_empty));
		lv_pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = lv_pull.getRefreshableView();
		mListView.setDividerHeight(0);
		mAdapter = new BindBankcardAdapter(mActivity, mJsonArray);
		mListView.setAdapter(mAdapter);

		action = (Button) findViewById(R.id.action_btn);
		action.setClickable(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a request still in flight so its reply is not handled after the screen is gone.
		stopAllTask();
	}
}
