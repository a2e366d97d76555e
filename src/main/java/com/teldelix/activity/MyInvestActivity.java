/*
 * Loads my investments once when the screen opens and shows each one as a line of text. The task's
 * reply goes to the handler, which turns each Data item into a row of the list behind an
 * ArrayAdapter and then refreshes the adapter. Rows are only ever added, so a second reply would
 * append to the first.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.MyInvestTask;
import com.teldelix.util.ZteUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的投资: the finance products I invested in, one line each (title, amount, annual rate, time).
 */
@SuppressLint("HandlerLeak")
public class MyInvestActivity extends BaseActivity {
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 2271:
					JSONArray data = new JSONObject(msg.obj.toString()).getJSONArray("Data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						// One row per item: title "A", amount "1000", rate "8" and time t give "A
						// 1000元  8%  t".
						rows.add(item.getString("borrowTitle") + "  " + item.getString("amount") + "元  "
								+ item.getString("annualRate") + "%  " + item.getString("time"));
					}
					adapter.notifyDataSetChanged();
					break;
				case 2272:
					showToast(new JSONObject(msg.obj.toString()).getString("Message"));
					break;
				// Any other code, 0 included, is shown as a network timeout.
				default:
					showToast(R.string.common_network_timeout);
					break;
				}
			} catch (Exception e) {
				// A missing key or bad JSON also shows the timeout toast; rows added before the
				// failure stay in the list.
				showToast(R.string.common_network_timeout);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invest);
		mContext = this;
		setToolBar2(getString(R.string.my_invest_title));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		((ListView) findViewById(R.id.lv_invest)).setAdapter(adapter);
		LoadingDialog.showProgressDialog(this, handler);
		// The app's version code is sent with the request.
		new MyInvestTask(this, handler).execute(ZteUtil.GetVersionCode(this), "1");
	}
}
