/*
 * Parses the profit JSON the caller passes into a total and one entry per month, then lists the
 * months. Parsing stops at the first bad field and keeps the entries made before it. The list gets
 * its adapter even when nothing parsed.
 */
package com.teldelix.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.adapter.SalesRebateAdapter;
import com.teldelix.bean.SalesRebateGroupInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profit details: the total profit and, month by month, the rebate earned. It shows the
 * profit data passed as "sales_json" (the Data of MyProfit).
 */
public class RebateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate);
		setToolBar2(getString(R.string.profit_details));
		List<SalesRebateGroupInfo> months = new ArrayList<SalesRebateGroupInfo>();
		try {
			JSONObject profit = new JSONObject(getIntent().getStringExtra("sales_json"));
			((TextView) findViewById(R.id.tv_total_profit)).setText("¥" + profit.getString("profit"));
			JSONArray summary = profit.getJSONArray("monthSummary");
			for (int i = 0; i < summary.length(); i++) {
				JSONObject month = summary.getJSONObject(i);
				// Each monthSummary item becomes one entry built from its month and profit
				// strings, in the JSON's order.
				months.add(new SalesRebateGroupInfo(month.getString("month"), month.getString("profit")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((ListView) findViewById(R.id.listview)).setAdapter(new SalesRebateAdapter(this, months));
	}
}
