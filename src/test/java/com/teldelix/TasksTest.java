package com.teldelix;

import static com.teldelix.GoodsDetailTest.answer;
import static com.teldelix.GoodsDetailTest.click;
import static com.teldelix.MeTest.next;
import static com.teldelix.MeTest.open;
import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.activity.ActivitySettings;
import com.teldelix.activity.MyTasksActivity;
import com.teldelix.activity.NewTaskFragment;
import com.teldelix.activity.SalesActivity;
import com.teldelix.activity.TaskDetailActivity;
import com.teldelix.activity.TaskDetailActivity2;
import com.teldelix.activity.TaskHelperActivity;
import com.teldelix.activity.TaskHelperDetailActivity;
import com.teldelix.stub.Store;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tasks: my new and ongoing tasks, claiming one, its sales, its help and strategy pages. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
	static final Store STORE = TestServer.SERVER.store;

	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// Each test starts from the seeded tasks: none claimed, two claims left of task 1, none of task 2.
		STORE.list("taskClaims").clear();
		STORE.find("tasks", "Id", "1").put("Task_Num", 2);
		STORE.find("tasks", "Id", "2").put("Task_Num", 0);
	}

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	/** The list shown in the tasks screen, once it holds the given number of rows. */
	static ListView list(Activity activity, int rows) throws Exception {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ll_pullview)).getRefreshableView();
		// The pull header and footer come with the rows.
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + list.getHeaderViewsCount()
				+ list.getFooterViewsCount());
		return list;
	}

	/** Pulls the list down, as a finger does (the library calls its listener from a touch). */
	@SuppressWarnings("unchecked")
	static void pull(Activity activity) throws Exception {
		PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.ll_pullview);
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(view)).onPullDownToRefresh(view);
	}

	static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void claimATaskAndFindItOngoing() throws Exception {
		ActivitySettings settings = open(ActivitySettings.class, new Intent());
		click(settings, R.id.ll_my_tasks);
		MyTasksActivity tasks = next(settings, MyTasksActivity.class);
		ListView fresh = list(tasks, 2);
		assertEquals("无线蓝牙耳机", text(fresh.getAdapter().getView(1, null, fresh), R.id.tv_task_title));
		assertEquals("剩余：0  时间：2016-01-10", text(fresh.getAdapter().getView(2, null, fresh), R.id.tv_task_more));
		// No ongoing task yet: the answer's Message.
		assertEquals("暂无进行中的任务", answer(() -> click(tasks, R.id.rb_my_tasks)));
		click(tasks, R.id.rb_new_tasks);
		TestServer.quiet();
		fresh = list(tasks, 2);

		// A new task opens as its page; the claim shows its Message, then the task's sales, and the
		// list reloads.
		fresh.performItemClick(fresh.getAdapter().getView(1, null, fresh), 1, 0);
		TaskDetailActivity2 detail = next(tasks, TaskDetailActivity2.class);
		String url = detail.getIntent().getStringExtra("H5TaskUrl");
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.wv_task_detail)).getLastLoadedUrl());
		assertTrue(page(url).contains("无线蓝牙耳机"));
		NewTaskFragment.refresh = false;
		assertEquals("领取成功", answer(() -> click(detail, R.id.btn_get_task)));
		assertTrue(detail.isFinishing());
		assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("taskId"));
		assertTrue(NewTaskFragment.refresh);
		assertEquals(1, STORE.find("tasks", "Id", "1").getIntValue("Task_Num"));

		// A second claim is refused with its Message.
		fresh.performItemClick(fresh.getAdapter().getView(1, null, fresh), 1, 0);
		TaskDetailActivity2 again = next(tasks, TaskDetailActivity2.class);
		assertEquals("您已领取过该任务", answer(() -> click(again, R.id.btn_get_task)));

		// The native detail of a task with nothing left: its claim is refused and it closes.
		TaskDetailActivity native2 = open(TaskDetailActivity.class, new Intent().putExtra("taskId", "2"));
		assertEquals("数据线", text(native2, R.id.tv_product_name));
		assertEquals("剩余：0", text(native2, R.id.tv_task_stock));
		assertEquals("任务已被领完", answer(() -> click(native2, R.id.btn_get_task)));
		assertTrue(native2.isFinishing());

		// Pulling reloads: the claimed task has left the new ones and is among my ongoing ones.
		pull(tasks);
		list(tasks, 1);
		click(tasks, R.id.rb_my_tasks);
		TestServer.quiet();
		ListView ongoing = list(tasks, 1);
		View mine = ongoing.getAdapter().getView(1, null, ongoing);
		assertEquals("无线蓝牙耳机", text(mine, R.id.tv_task_title));
		ongoing.performItemClick(mine, 1, 0);
		assertEquals(SalesActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anOngoingTaskItsSalesAndHelp() throws Exception {
		STORE.list("taskClaims").add(new JSONObject(true).fluentPut("taskId", "1").fluentPut("storeId", "1")
				.fluentPut("GetTime", "2016-02-01 00:00:00"));
		JSONObject order = new JSONObject(true).fluentPut("id", 9001).fluentPut("orderNo", "201602020001").fluentPut("storeId", "1")
				.fluentPut("status", "2").fluentPut("amount", 258).fluentPut("rebate", 24).fluentPut("created", "2016-02-02 10:00:00").fluentPut("customer", 1)
				.fluentPut("products", new JSONArray().fluentAdd(new JSONObject().fluentPut("productid", "101").fluentPut("quantum", 2)));
		STORE.list("orders").add(order);
		try {
			SalesActivity sales = open(SalesActivity.class, new Intent().putExtra("taskId", "1"));
			TestServer.waitFor(() -> text(sales, R.id.tv_sold_num).length() > 0);
			assertEquals("已售：2件", text(sales, R.id.tv_sold_num));
			assertEquals("已得任务返利：￥10.00", text(sales, R.id.tv_sold_rebates));
			assertEquals("时间：2016-02-01 00:00:00", text(sales, R.id.tv_task_date));

			click(sales, R.id.btn_task_help);
			TaskHelperActivity help = next(sales, TaskHelperActivity.class);
			ListView strategies = list(help, 2);
			View first = strategies.getAdapter().getView(1, null, strategies);
			assertEquals("如何分享任务商品", text(first, R.id.tv_strategy_title));
			strategies.performItemClick(first, 1, 0);
			TaskHelperDetailActivity strategy = next(help, TaskHelperDetailActivity.class);
			String url = shadowOf((WebView) strategy.findViewById(R.id.wv_task_helper_detail)).getLastLoadedUrl();
			assertNotNull(url);
			assertTrue(page(url).contains("如何分享任务商品"));
		} finally {
			STORE.list("orders").remove(order);
		}

		// An unknown task shows the Message.
		assertEquals("没有领取该任务", answer(() -> open(SalesActivity.class, new Intent().putExtra("taskId", "99"))));
		assertEquals("任务不存在", answer(() -> open(TaskHelperActivity.class, new Intent().putExtra("taskId", "99"))));
	}
}
