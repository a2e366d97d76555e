/*
 * Pages through the orders for a phone number and code, appending each page to one JSONArray that
 * the adapter shares. loadPage starts SearchOrderByPhoneTask for the current pageIndex unless a
 * request is already running. The handler appends the page's rows, advances pageIndex, shows or
 * hides the empty notice, and turns off pulling once TotalCount is reached. pageIndex moves on
 * only after a successful page, so a failed pull asks for the same page again.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.VisitOrderAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.SearchOrderByPhoneTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 访客订单: the orders of the phone in the extra "phone", shown once the SMS code in the extra "code"
 * is right, page by page (pulling up loads the next page).
 */
@SuppressLint("HandlerLeak")
public class VisitOrderActivity extends BaseActivity {
	/**
	 * Rows asked for per request.
	 */
	private static final int PAGE_SIZE = 10;

	private PullToRefreshListView lv_order;
	private TextView tv_none;
	private VisitOrderAdapter adapter;
	/**
	 * The same instance is given to the adapter and only ever appended to, so each put shows after
	 * notifyDataSetChanged.
	 */
	private JSONArray value = new JSONArray();
	/**
	 * Pages start at 1; the value always names the next page to request.
	 */
	private int pageIndex = 1;
	private SearchOrderByPhoneTask searchOrderByPhoneTask = null;

	/** 234 carries a page, 0 a timeout. */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			// Called for every message, so the pull spinner stops on failures as well.
			lv_order.onRefreshComplete();
			// Cleared so that the next pull can start a new request.
			searchOrderByPhoneTask = null;
			try {
				if (msg.what == 234) {
					JSONObject jo = new JSONObject(msg.obj.toString());
					if (!jo.getString("ResultCode").equals("1000")) {
						Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
						return;
					}
					JSONArray page = jo.getJSONArray("Data");
					for (int i = 0; i < page.length(); i++) {
						value.put(page.getJSONObject(i));
					}
					pageIndex++;
					adapter.notifyDataSetChanged();
					tv_none.setVisibility(value.length() == 0 ? View.VISIBLE : View.GONE);
					// For example, with TotalCount 23, pages of 10, 10 and 3 bring value to 23,
					// which is at least 23, so pulling is switched off; an empty page below the
					// total leaves pulling on.
					if (value.length() >= jo.getInt("TotalCount")) {
						lv_order.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				} else {
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = VisitOrderActivity.this;
		setContentView(R.layout.activity_visit_order);
		setToolBar(getString(R.string.visit_order_title));
		tv_none = (TextView) findViewById(R.id.tv_none);
		lv_order = (PullToRefreshListView) findViewById(R.id.lv_order);
		// Only pulling up at the end of the list triggers a load; there is no refresh from the
		// top.
		lv_order.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_order.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<android.widget.ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
				loadPage();
			}
		});
		adapter = new VisitOrderAdapter(this, value);
		lv_order.setAdapter(adapter);
		LoadingDialog.showProgressDialog(mContext, handler);
		loadPage();
	}

	private void loadPage() {
		// A pull while a request is running is dropped; that request's message still ends the
		// spinner.
		if (searchOrderByPhoneTask == null) {
			searchOrderByPhoneTask = new SearchOrderByPhoneTask(mContext, handler);
			searchOrderByPhoneTask.execute(String.valueOf(pageIndex), String.valueOf(PAGE_SIZE),
					getIntent().getStringExtra("phone"), getIntent().getStringExtra("code"));
		}
	}

	@Override
	protected void onDestroy() {
		// super.onDestroy() runs before the cancel here.
		super.onDestroy();
		if (searchOrderByPhoneTask != null) {
			searchOrderByPhoneTask.cancel(true);
			searchOrderByPhoneTask = null;
		}
	}
}
