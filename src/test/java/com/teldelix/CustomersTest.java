/*
 * Robolectric tests run the customer list, customer detail and distributor screens against the
 * test server store. Each test logs in, clears toasts and settles the server afterwards. rows
 * waits until the list has both loaded and laid out the expected number of rows. The tests cover
 * searching, opening a customer, and setting a level through a row's spinner, checking the stored
 * CustLevel. They also cover refused searches, unknown customers, a list taller than the screen,
 * and distributors grouped by level.
 */
package com.teldelix;

import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.teldelix.activity.ActDistributors;
import com.teldelix.activity.CustomerActivity;
import com.teldelix.activity.CustomerInfoActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Finding customers, opening one and setting their level (CustomerActivity, CustomerInfoActivity);
 * my distributors by level (ActDistributors).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// Clearing toasts lets later waits tell a new toast from one left by an earlier test.
		ShadowToast.reset();
	}

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	/** Waits until the list shows the number of rows. */
	static ListView rows(Activity activity, int count) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The adapter count alone is not enough: the child count must also match and the list be
		// visible, so getChildAt finds laid-out rows.
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& list.getChildCount() == count && list.getVisibility() == View.VISIBLE);
		return list;
	}


	private static JSONObject customer(int id) {
		// Reads the customer straight from the server store, so tests see what a request saved.
		return TestServer.SERVER.store.find("customers", "id", id);
	}

	@Test
	public void findOpenAndRankACustomer() throws Exception {
		CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
		ListView list = rows(activity, 3);
		assertEquals("王小丫", text(list.getChildAt(0), R.id.tv_consignee));
		// A customer without a name is listed as "无姓名".
		assertEquals("无姓名", text(list.getChildAt(2), R.id.tv_consignee));

		((SearchView) activity.findViewById(R.id.sv_search)).setQuery("0022", true);
		list = rows(activity, 1);
		View row = list.getChildAt(0);
		assertEquals("李大壮", text(row, R.id.tv_consignee));
		assertEquals("上海市浦东新区世纪大道2号", text(row, R.id.tv_deliveryAddress));

		row.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, open).setup().get();
		TestServer.waitFor(() -> text(info.getWindow().getDecorView(), R.id.tv_name).equals("李大壮"));
		// The detail screen shows one item bought for ￥200.00 in total.
		assertEquals("累计购买 1 件    ￥200.00 元", text(info.getWindow().getDecorView(), R.id.tv_sales));

		// Pending traffic and toasts are cleared first, so the wait below only succeeds on the
		// toast this selection causes.
		TestServer.quiet();
		ShadowToast.reset();
		((Spinner) row.findViewById(R.id.spinner)).setSelection(2);
		TestServer.waitFor(() -> "1".equals(customer(2).getString("CustLevel")));
		TestServer.waitFor(() -> "成功标记等级".equals(ShadowToast.getTextOfLatestToast()));

		// A fresh list shows position 2 on the second row, so the level was saved, not just shown.
		list = rows(Robolectric.buildActivity(CustomerActivity.class).setup().get(), 3);
		assertEquals(2, ((Spinner) list.getChildAt(1).findViewById(R.id.spinner)).getSelectedItemPosition());
	}

	@Test
	public void refusedSearchesAndCustomersNotFound() throws Exception {
		CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
		rows(activity, 3);
		SearchView search = (SearchView) activity.findViewById(R.id.sv_search);
		// An empty query is never sent: the list and its empty-state wording stay as they were.
		search.setQuery("", true);
		// A query of spaces counts as empty too.
		search.setQuery("  ", true);
		TestServer.quiet();
		assertEquals(3, ((ListView) activity.findViewById(R.id.listview)).getCount());
		assertEquals("还没有客户", text(activity.getWindow().getDecorView(), R.id.tv_none_tip));

		// A query with no match shows the empty view with the not-found wording instead of the
		// no-customers wording.
		search.setQuery("无此人", true);
		TestServer.waitFor(() -> activity.findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
		assertEquals("没有找到相关客户", text(activity.getWindow().getDecorView(), R.id.tv_none_tip));

		// Another store's customer cannot be opened.
		Intent foreign = new Intent().putExtra("customerid", 4);
		Robolectric.buildActivity(CustomerInfoActivity.class, foreign).setup();
		TestServer.waitFor(() -> "客户不存在".equals(ShadowToast.getTextOfLatestToast()));

		// A customer gone from the store cannot be given a level.
		JSONObject gone = (JSONObject) customer(1).clone();
		gone.put("id", 99);
		TestServer.SERVER.store.list("customers").add(gone);
		ListView list = rows(Robolectric.buildActivity(CustomerActivity.class).setup().get(), 4);
		TestServer.SERVER.store.list("customers").remove(gone);
		TestServer.quiet();
		ShadowToast.reset();
		((Spinner) list.getChildAt(3).findViewById(R.id.spinner)).setSelection(1);
		TestServer.waitFor(() -> "客户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aLevelIsSavedInAListLongerThanTheScreen() throws Exception {
		java.util.List<JSONObject> more = new java.util.ArrayList<JSONObject>();
		// Twelve copies of customer 3 with ids 100 to 111 make 15 rows, more than the screen lays
		// out at once.
		for (int i = 0; i < 12; i++) {
			more.add(((JSONObject) customer(3).clone()).fluentPut("id", 100 + i));
		}
		TestServer.SERVER.store.list("customers").addAll(more);
		String level = customer(1).getString("CustLevel");
		try {
			CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.listview);
			// Only some rows are laid out, so the wait asks for the full adapter count and for at
			// least one child.
			TestServer.waitFor(() -> list.getAdapter().getCount() == 15 && list.getChildCount() > 0);
			TestServer.quiet();
			((Spinner) list.getChildAt(0).findViewById(R.id.spinner)).setSelection(2);
			TestServer.waitFor(() -> "1".equals(customer(1).getString("CustLevel")));
		} finally {
			TestServer.settle();
			TestServer.SERVER.store.list("customers").removeAll(more);
			customer(1).put("CustLevel", level);
		}
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void distributorsGroupedByLevel() throws Exception {
		ActDistributors activity = Robolectric.buildActivity(ActDistributors.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		TestServer.waitFor(() -> text(screen, R.id.name).equals("小美的店"));
		assertEquals("分销商总数\n3", text(screen, R.id.new_add2));
		assertEquals("分销商销售金额(元)\n¥ 360.00", text(screen, R.id.amount));

		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.exlistview);
		// Five children are the row before the groups plus four groups, so group i is child i+1.
		TestServer.waitFor(() -> list.getChildCount() == 5);
		String[] groups = { "总代 1人", "一级代理 1人", "二级代理 0人", "初级代理 1人" };
		for (int i = 0; i < groups.length; i++) {
			View group = list.getChildAt(i + 1);
			assertEquals(groups[i], text(group, R.id.group_title) + " " + text(group, R.id.group_count));
		}
		// Tapping the first group at flat position 1 expands it by one child row, which then sits
		// at child 2.
		list.performItemClick(list.getChildAt(1), 1, 0);
		TestServer.waitFor(() -> list.getChildCount() == 6);
		View reseller = list.getChildAt(2);
		// user_name holds the phone number and user_phone holds the sales amount.
		assertEquals("联系电话：13800000002", text(reseller, R.id.user_name));
		assertEquals("销售额：300.00元", text(reseller, R.id.user_phone));
	}
}
