/*
 * Looks up the delivery of the buyer's orders by a typed key and lists the results. A search runs
 * when the screen opens and on each button tap. The task reports back through the handler, which
 * closes the progress dialog and frees the task slot. It then either gives the reply's Data array
 * to the adapter or shows a toast. Only one search runs at a time, since a new one starts only
 * while the slot is empty.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.teldelix.R;
import com.teldelix.adapter.LogisticsAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.SearchBuyerOrderExpressTask;
import com.teldelix.util.UiUtils;

import org.json.JSONObject;

/**
 * 物流查询: the delivery of my orders, found by a key (order number or product name); an empty key
 * lists all of them.
 */
@SuppressLint("HandlerLeak")
public class ActLogistics extends BaseActivity {
	private EditText mKey;
	private LogisticsAdapter mAdapter;
	private SearchBuyerOrderExpressTask mSearchTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);
		mContext = this;
		setToolBar(getString(R.string.logistics_title));
		mKey = (EditText) findViewById(R.id.et_key);
		findViewById(R.id.btn_search).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.lv_logistics);
		list.setEmptyView(findViewById(R.id.empty_view));
		mAdapter = new LogisticsAdapter(this);
		list.setAdapter(mAdapter);
		runSearchTask();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search) {
			runSearchTask();
		}
	}

	private void runSearchTask() {
		// A tap while a search is pending does nothing; the handler sets the field back to null on
		// every reply, whatever its code.
		if (mSearchTask == null) {
			LoadingDialog.showProgressDialog(this, handler);
			mSearchTask = new SearchBuyerOrderExpressTask(this, handler);
			// searchtype 1: the key is matched against order numbers and product names.
			mSearchTask.execute("1", "20", mKey.getText().toString().trim(), "1");
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			mSearchTask = null;
			try {
				// Only message 262 carries a reply. ResultCode "1000" means the data is used; any
				// other code shows the server's Message text.
				if (msg.what == 262) {
					JSONObject reply = new JSONObject(msg.obj.toString());
					if (TextUtils.equals(reply.getString("ResultCode"), "1000")) {
						mAdapter.addJsonArray(reply.getJSONArray("Data"));
						mAdapter.notifyDataSetChanged();
						return;
					}
					UiUtils.ToastMessage(mContext, reply.getString("Message"));
				} else if (msg.what == 0) {
					UiUtils.ToastMessage(mContext, getString(R.string.common_network_timeout));
				}
			} catch (Exception e) {
				// A reply that is not valid JSON or lacks one of these keys is also reported as a
				// network timeout.
				UiUtils.ToastMessage(mContext, getString(R.string.common_network_timeout));
			}
		}
	};
}
