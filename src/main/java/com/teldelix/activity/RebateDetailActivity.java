/*
 * Shows one month's rebate rows in an expandable list that has a single group, titled with the
 * "cur_month" extra. onCreate builds that group and binds the adapter to the shared groups list
 * and childs map. It then shows the loading dialog and starts GetProfitDetailsAsyncTask. The
 * handler stores the parsed rows in childs under the same month key, refreshes the adapter and
 * expands group 0. The handler uses month, adapter and listView, so onCreate must set them before
 * the task starts.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;

import com.teldelix.R;
import com.teldelix.adapter.SalesRebateExpandableAdapter;
import com.teldelix.bean.SalesRebateChildInfo;
import com.teldelix.bean.SalesRebateGroupInfo;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetProfitDetailsAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rebates of one month ("cur_month", yyyy-MM), one row each, under the month's heading.
 */
@SuppressLint("HandlerLeak")
public class RebateDetailActivity extends BaseActivity {
	private String month;
	/**
	 * Holds exactly one group, added in onCreate; the adapter reads this list by reference.
	 */
	private List<SalesRebateGroupInfo> groups = new ArrayList<SalesRebateGroupInfo>();
	/**
	 * Keyed by the month string, the same value the only group is built with, so the adapter can
	 * find the rows for group 0.
	 */
	private Map<String, List<SalesRebateChildInfo>> childs = new HashMap<String, List<SalesRebateChildInfo>>();
	private SalesRebateExpandableAdapter adapter;
	private ExpandableListView listView;

	/**
	 * The loading dialog is dismissed on every message, whatever its code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				// Any code other than 101 counts as a network failure.
				if (msg.what != 101) {
					showToast(R.string.common_network_timeout);
					return;
				}
				JSONObject json = new JSONObject(msg.obj.toString());
				if (!"1000".equals(json.getString("ResultCode"))) {
					showToast(json.getString("Message"));
					return;
				}
				JSONArray rows = json.getJSONArray("Data");
				List<SalesRebateChildInfo> list = new ArrayList<SalesRebateChildInfo>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					list.add(new SalesRebateChildInfo(row.getString("type"), row.getString("desc"), row.getString("orderNum"),
							row.getString("money")));
				}
				// Replaces any earlier rows for the month instead of adding to them; a null month
				// still works as a HashMap key.
				childs.put(month, list);
				adapter.notifyDataSetChanged();
				// Expanding after the notify means the rows show without a tap on the heading.
				listView.expandGroup(0);
			} catch (Exception e) {
				// A null msg.obj, bad JSON or a missing key lands here and shows the same timeout
				// toast as a failed request.
				showToast(R.string.common_network_timeout);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_detail);
		mContext = this;
		setToolBar2(getString(R.string.rebate_detail_title));
		month = getIntent().getStringExtra("cur_month");
		groups.add(new SalesRebateGroupInfo(month, ""));
		adapter = new SalesRebateExpandableAdapter(this, groups, childs);
		listView = (ExpandableListView) findViewById(R.id.elv_rebate);
		listView.setAdapter(adapter);
		LoadingDialog.showProgressDialog(this, handler);
		// The arguments go to the task in this order: "1", then the month.
		new GetProfitDetailsAsyncTask(this, handler).execute("1", month);
	}
}
