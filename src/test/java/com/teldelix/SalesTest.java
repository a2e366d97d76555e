/*
 * Drives the sales screens under Robolectric against the shared test-server store. setUp seeds
 * three orders and three visits only when order T1 is absent, so every test sees the same figures.
 * The main test reads each card's chart through its content description, follows the turnover card
 * to its per-day detail, then opens the ranking and a shop page. The other tests cover an
 * unreachable server, detail data with missing figures, and a cached ranking with an empty value.
 * Expected chart text is computed by day and week from the current clock, so the assertions hold
 * on any date.
 */
package com.teldelix;

import static com.teldelix.CustomersTest.rows;
import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.teldelix.activity.GoodsDetailMoreActivity;
import com.teldelix.activity.SaleActivity;
import com.teldelix.activity.SaleDetailActivity;
import com.teldelix.activity.SalesOrderActivity;
import com.teldelix.stub.Store;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sales figures: daily orders, turnover and visits, a day's detail and the sales ranking. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {
	/**
	 * Milliseconds in 24 hours (24 × 60 × 60 × 1000); day() steps back by whole multiples of it.
	 */
	private static final long DAY = 86400000L;

	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// Clears recorded toasts so a toast from an earlier test cannot satisfy this test's toast
		// assertions.
		ShadowToast.reset();
		// This week's business: two orders today, one yesterday, three visits today.
		Store store = TestServer.SERVER.store;
		// The store is one static instance that outlives each test, so seeding must happen once;
		// without this guard each test would add the orders again and today's turnover would read
		// 151 instead of 75.5.
		if (store.find("orders", "orderNo", "T1") == null) {
			// Today's turnover is 30 + 45.5 = 75.5 over two orders, and yesterday's is 100 over
			// one, which is what week("100", "75.5") and week("1", "2") expect.
			order(store, "T1", 0, "2", "30");
			order(store, "T2", 0, "3", "45.5");
			order(store, "T3", 1, "4", "100");
			for (int i = 0; i < 3; i++) {
				JSONObject visit = new JSONObject().fluentPut("id", store.nextId("visits")).fluentPut("storeId", "1");
				// Stamps the visits at 10:00, 10:01 and 10:02 today, giving the 3 that week("0",
				// "3") expects for today.
				store.list("visits").add(visit.fluentPut("time", day(0) + " 10:0" + i + ":00"));
			}
		}
	}

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	private static String day(int daysAgo) {
		// daysAgo is widened to long before the multiply, so there is no int overflow; the result
		// is formatted in the default time zone, e.g. 1 gives yesterday's yyyy-MM-dd.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * DAY));
	}

	/**
	 * Every seeded order belongs to store 1 and customer 1 and is stamped at noon of the given
	 * day, so it falls inside that day whatever the time zone offset.
	 */
	private static void order(Store store, String orderNo, int daysAgo, String status, String amount) {
		JSONObject order = new JSONObject().fluentPut("id", store.nextId("orders")).fluentPut("orderNo", orderNo)
				.fluentPut("storeId", "1").fluentPut("status", status).fluentPut("amount", amount).fluentPut("rebate", "1")
				.fluentPut("created", day(daysAgo) + " 12:00:00").fluentPut("customer", 1);
		store.list("orders").add(order);
	}

	/** What a week's chart shows: its seven days with the values of yesterday and today. */
	private static String week(String yesterday, String today) {
		StringBuilder text = new StringBuilder();
		// Walks from six days ago down to today, so the oldest day comes first; only i = 1 and i =
		// 0 take the given values and the other five days show 0.
		for (int i = 6; i >= 0; i--) {
			String value = i == 1 ? yesterday : i == 0 ? today : "0";
			// substring(5) drops the "yyyy-" part, leaving "MM-dd"; no separator goes before the
			// first entry, so the text reads "MM-dd 0, …, MM-dd <yesterday>, MM-dd <today>".
			text.append(i == 6 ? "" : ", ").append(day(i).substring(5)).append(' ').append(value);
		}
		return text.toString();
	}

	private static String chart(View card) {
		CharSequence text = card.findViewById(R.id.view_chart).getContentDescription();
		// Returns "" while no description is set, so waitFor can poll length() without a null
		// check.
		return text == null ? "" : text.toString();
	}

	@Test
	public void weekChartsDayDetailAndRanking() throws Exception {
		SaleActivity activity = Robolectric.buildActivity(SaleActivity.class).setup().get();
		View orders = activity.findViewById(R.id.ll_my_sales_order);
		View turnover = activity.findViewById(R.id.ll_my_sales_amount);
		View visits = activity.findViewById(R.id.ll_my_sales_visit);
		// The charts fill in asynchronously, so the test waits until all three have text before
		// comparing.
		TestServer.waitFor(() -> chart(orders).length() > 0 && chart(turnover).length() > 0 && chart(visits).length() > 0);
		assertEquals(week("1", "2"), chart(orders));
		assertEquals(week("100", "75.5"), chart(turnover));
		assertEquals(week("0", "3"), chart(visits));

		turnover.findViewById(R.id.ll_my_sales_detail).performClick();
		// The click only queues an Intent; building SaleDetailActivity from it passes along
		// whatever extras the sales screen set.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		SaleDetailActivity day = Robolectric.buildActivity(SaleDetailActivity.class, detail).setup().get();
		// Runs the main looper 200 ms ahead so posted work on the detail screen has finished
		// before its chart is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(week("100", "75.5"), chart(day.getWindow().getDecorView()));
		ListView days = (ListView) day.findViewById(R.id.listview);
		TestServer.waitFor(() -> days.getChildCount() > 0);
		// The first row is today, with 75.5 for turnover, so the list puts the most recent day
		// first.
		assertEquals(" " + day(0) + "  75.5", text(days.getChildAt(0), R.id.tv_time) + " " + text(days.getChildAt(0), R.id.tv_sales));

		activity.findViewById(R.id.ll_sales_order).performClick();
		SalesOrderActivity ranking = Robolectric.buildActivity(SalesOrderActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView stores = rows(ranking, 5);
		View first = stores.getChildAt(0);
		assertEquals(" 1  小美的店  1  100", text(first, R.id.tv_order) + " " + text(first, R.id.tv_name) + " "
				+ text(first, R.id.tv_sale_money) + " " + text(first, R.id.tv_sales_num));
		// Tapping the first ranked shop queues a GoodsDetailMoreActivity; its WebView must load
		// shop 1's page from the test server.
		stores.performItemClick(first, 0, 0);
		Intent page = shadowOf(ranking).getNextStartedActivity();
		GoodsDetailMoreActivity store = Robolectric.buildActivity(GoodsDetailMoreActivity.class, page).setup().get();
		WebView web = (WebView) store.findViewById(R.id.wv_web);
		assertEquals(TestServer.SERVER.url() + "/shop/1.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void detailsWithoutFigures() throws Exception {
		// With the server out of reach no figures arrive, and a card has no details to open.
		TestServer.offline(() -> {
			SaleActivity activity = Robolectric.buildActivity(SaleActivity.class).setup().get();
			TestServer.waitFor(() -> "网络超时，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			activity.findViewById(R.id.ll_my_sales_visit).findViewById(R.id.ll_my_sales_detail).performClick();
			assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
			return null;
		});

		// Built after the offline block, with a title extra but no data extra; the screen must
		// report the failure by toast.
		Robolectric.buildActivity(SaleDetailActivity.class, new Intent().putExtra("title", "每日访客")).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void figuresWithGapsShowWhatTheyHave() throws Exception {
		// a day row without its figure ends the list there, for orders and for visits
		String[][] kinds = {{"20", "orderList", "day", "orders"}, {"21", "dayvisits", "clickdate", "clicks"}};
		for (String[] kind : kinds) {
			// Two day rows: yesterday with a figure of 4, and today with no figure key at all.
			String data = "{\"Data\":{\"" + kind[1] + "\":[{\"" + kind[2] + "\":\"" + day(1) + "\",\"" + kind[3] + "\":4},{\"" + kind[2] + "\":\"" + day(0) + "\"}]}}";
			SaleDetailActivity detail = Robolectric.buildActivity(SaleDetailActivity.class, new Intent().putExtra("title", "")
					.putExtra("data", data).putExtra("type", Integer.parseInt(kind[0]))).setup().get();
			ListView days = (ListView) detail.findViewById(R.id.listview);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// Only yesterday's row survives, because the row without a figure ends the list.
			assertEquals(1, days.getAdapter().getCount());
			assertEquals(" 4", text(days.getAdapter().getView(0, null, days), R.id.tv_sales));
		}
		// a shop that has no ranking yet
		com.teldelix.util.SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putStringValue("sales_json", "{\"myorderrate\":\"\"}");
		SaleActivity activity = Robolectric.buildActivity(SaleActivity.class).setup().get();
		TestServer.quiet();
		assertFalse(activity.isFinishing());
	}
}
