/*
 * Drives the order screens under Robolectric against TestServer's STORE and checks both what each
 * screen shows and what each action changes in the store. setUp logs in and deep-copies the orders
 * and productComments collections, and tearDown settles and writes those copies back, so a test
 * that closes, refunds or appraises an order leaves nothing behind for the next one. Expected rows
 * come from orders(), which filters and sorts the store's own order objects, so a test can assert
 * a status change on the object it picked. The helpers tab, row, pull, started and detail each
 * wait for the screen's asynchronous load before any view is read, and GoodsDetailTest.answer
 * captures the message an action shows.
 */
package com.teldelix;

import static com.teldelix.ConfirmOrderTest.startedForResult;
import static com.teldelix.GoodsDetailTest.STORE;
import static com.teldelix.GoodsDetailTest.answer;
import static com.teldelix.GoodsDetailTest.dialogWith;
import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.activity.ActAppraise;
import com.teldelix.activity.ActGoodsDetail;
import com.teldelix.activity.ActLogistics;
import com.teldelix.activity.ActMyBuy;
import com.teldelix.activity.ActMySell;
import com.teldelix.activity.ActOrderInfo2;
import com.teldelix.activity.ActRefund;
import com.teldelix.activity.AddAddressActivity;
import com.teldelix.activity.AddWishSunActivity;
import com.teldelix.activity.GoodsDetailMoreActivity;
import com.teldelix.activity.ManageAddressActivity;
import com.teldelix.activity.OrderShareActivity;
import com.teldelix.activity.WebActivity;
import com.teldelix.jpush.CustomReceiver;
import com.teldelix.jpush.MyReceiver;
import com.teldelix.util.Contents;
import com.unionpay.uppay.PayActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders: my purchases and sales, an order's detail, appraisal, after-sale, logistics, addresses, pushes. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Snapshots taken before each test runs. Only these two collections are written back by
	 * tearDown.
	 */
	private JSONArray orders, comments;

	@Before
	public void setUp() throws Exception {
		// Login comes before any screen is built, so every request the screens send runs logged
		// in.
		TestServer.login(RuntimeEnvironment.getApplication());
		// Copied before the test touches anything, so the restore brings back the seeded state and
		// not a state an earlier step left.
		orders = copy("orders");
		comments = copy("productComments");
	}

	/** A deep copy of a store collection. */
	private static JSONArray copy(String key) {
		// The round trip through a JSON string leaves the copy sharing no JSONObject with the
		// store. Tests change orders in place (status, expedited), and a shallow copy would carry
		// those edits into the restore.
		return JSON.parseArray(STORE.list(key).toJSONString());
	}

	/** Puts the orders and comments back (closing drops an order, a refund or an appraisal changes one). */
	@After
	public void tearDown() throws Exception {
		// Settling comes first so that work the test left running is done before the lists are
		// refilled.
		TestServer.settle();
		// Refilled in place because STORE.list hands out the store's own array: clear drops orders
		// a test added, and addAll brings back the ones it closed.
		STORE.list("orders").clear();
		STORE.list("orders").addAll(orders);
		STORE.list("productComments").clear();
		STORE.list("productComments").addAll(comments);
	}

	/** The seeded owner's orders with lines in the statuses, bought (no customer) or sold, newest first. */
	static List<JSONObject> orders(boolean sold, String statuses) {
		// Collects the store's own objects, not copies, so a status the screen changes later is
		// visible through the returned list.
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject order : STORE.select("orders", "storeId", "1")) {
			// A "customer" key marks a sale, and its absence a purchase. Orders without "products"
			// are skipped. statuses is matched with contains, so "34" takes status "3" or "4".
			if (order.containsKey("customer") == sold && order.containsKey("products") && statuses.contains(order.getString("status"))) {
				list.add(order);
			}
		}
		// Sorts by the created string in descending order. This is newest first only while every
		// created value uses the same fixed-width format.
		list.sort((a, b) -> b.getString("created").compareTo(a.getString("created")));
		return list;
	}

	/** The list of a tab of ActMyBuy / ActMySell, after showing the tab and once it has loaded rows. */
	static ListView tab(FragmentActivity screen, int index, int rows) throws Exception {
		// Moving the pager makes the tab build and load its fragment. index must be below the
		// adapter's count.
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		pager.setCurrentItem(index);
		// the screen's own tabs come last (a turned screen also holds the ones the system restored)
		List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
		// With a pager of 4 tabs, a fresh screen holds 4 fragments, so index 2 is get(2). After
		// recreate, 4 restored plus 4 new gives 8, so get(8 - 4 + 2) = get(6).
		Fragment fragment = fragments.get(fragments.size() - pager.getAdapter().getCount() + index);
		ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
		// The pull-to-refresh list adds header and footer views, so they are subtracted before
		// comparing with the expected row count. A raw count would never match.
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == rows);
		// Lays out child views so that row() can reach them through getChildAt. Without this step
		// the list has no children.
		shadowOf(list).populateItems();
		return list;
	}

	static View row(ListView list, int position) {
		// position counts data rows. Headers are skipped by offsetting, and only rows already
		// populated are found.
		return list.getChildAt(position + list.getHeaderViewsCount());
	}

	/** Pulls the list up, as the user does for the next page. */
	@SuppressWarnings("unchecked")
	static void pull(ListView list) throws Exception {
		// Assumes the refreshable ListView sits two levels inside the PullToRefreshListView in the
		// library's layout.
		PullToRefreshListView view = (PullToRefreshListView) list.getParent().getParent();
		// The listener is a private field of PullToRefreshBase. Calling it runs the same callback
		// a pull gesture triggers, with no touch events needed.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) field.get(view)).onRefresh(view);
	}

	static Intent started(Activity activity, Class<?> screen) throws Exception {
		// The start may come after an asynchronous response, so this waits with peek, which leaves
		// the intent queued, and then takes it with get, so the next call sees the following
		// start.
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static ActOrderInfo2 detail(String orderNo) throws Exception {
		ActOrderInfo2 detail = Robolectric.buildActivity(ActOrderInfo2.class,
				new Intent().putExtra("orderNo", orderNo)).setup().get();
		// The number text gets a label before it, so endsWith tells when the detail request has
		// returned.
		TestServer.waitFor(() -> text(detail, R.id.order_num).endsWith(orderNo));
		return detail;
	}

	@Test
	public void myPurchasesByTabPageAndDetail() throws Exception {
		// Tab 0 holds unpaid purchases (status "1"), newest first, matching orders(false, "1").
		ActMyBuy buy = Robolectric.buildActivity(ActMyBuy.class).setup().get();
		List<JSONObject> unpaid = orders(false, "1");
		ListView list = tab(buy, 0, unpaid.size());
		assertEquals("订单编号：" + unpaid.get(0).getString("orderNo"), text(row(list, 0), R.id.tv_orderno));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_pay).getVisibility());
		// Every unpaid order fits on the first page, so asking for the next page only brings the
		// end-of-list message, and the row count stays the same.
		assertEquals("没有更多订单了", answer(() -> pull(list)));
		assertEquals(unpaid.size(), list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// Tab 2 holds shipped purchases (status "3"). Row 0 is the newest, which is get(0) here.
		JSONObject shipped = orders(false, "3").get(0);
		ListView receipt = tab(buy, 2, orders(false, "3").size());
		assertEquals("无线蓝牙耳机", text(row(receipt, 0), R.id.title));
		assertEquals("收货人：小美", text(row(receipt, 0), R.id.consignee));
		// The logistics button opens a web page whose address is the server URL plus
		// /order/<orderNo>.html.
		row(receipt, 0).findViewById(R.id.tv_transport).performClick();
		assertEquals(TestServer.SERVER.url() + "/order/" + shipped.getString("orderNo") + ".html",
				started(buy, GoodsDetailMoreActivity.class).getStringExtra("url"));
		row(receipt, 0).performClick();
		Intent open = started(buy, ActOrderInfo2.class);
		assertEquals(shipped.getString("orderNo"), open.getStringExtra("orderNo"));

		ActOrderInfo2 detail = Robolectric.buildActivity(ActOrderInfo2.class, open).setup().get();
		// The state text fills in only after the detail loads, so waiting on it covers the whole
		// response.
		TestServer.waitFor(() -> text(detail, R.id.pay_state).equals("待收货"));
		assertEquals("收货人：小美", text(detail, R.id.recipients));
		assertEquals("实付款：¥129.0", text(detail, R.id.total_price));
		assertEquals("付款时间：" + shipped.getString("paymentTime"), text(detail, R.id.pay_time));
		// 确认收货 (the row keeps its button hidden) shows the stand-in's Message
		assertEquals("已确认收货", answer(() -> row(receipt, 0).findViewById(R.id.tv_suredelivery).performClick()));
		// shipped is the store's own object, so the confirmation moving it from "3" to "4" shows
		// up here.
		assertEquals("4", shipped.getString("status"));

		// An order number missing from the store makes the detail screen show the server's
		// "订单不存在".
		assertEquals("订单不存在", answer(() -> Robolectric.buildActivity(ActOrderInfo2.class,
				new Intent().putExtra("orderNo", "209901010001")).setup()));
	}

	@Test
	public void turnedOrderScreensKeepTheirTabs() throws Exception {
		// recreate rebuilds the activity as a rotation does, and the fragment manager then also
		// holds the restored tabs. tab() still finds the new ones by counting from the end.
		ActivityController<ActMyBuy> buy = Robolectric.buildActivity(ActMyBuy.class).setup();
		tab(buy.get(), 0, orders(false, "1").size());
		buy.recreate();
		tab(buy.get(), 2, orders(false, "3").size());
		ActivityController<ActMySell> sell = Robolectric.buildActivity(ActMySell.class).setup();
		// Sales use the same tab order by status: tab 0 is "1" and tab 1 is "2".
		tab(sell.get(), 0, orders(true, "1").size());
		sell.recreate();
		tab(sell.get(), 1, orders(true, "2").size());
	}

	@Test
	public void payAnUnpaidOrderOrCancelIt() throws Exception {
		ActMyBuy buy = Robolectric.buildActivity(ActMyBuy.class).setup().get();
		List<JSONObject> unpaid = orders(false, "1");
		ListView list = tab(buy, 0, unpaid.size());
		// No method picked: the dialog only closes.
		row(list, 0).findViewById(R.id.tv_pay).performClick();
		// Confirming with no radio button checked only closes the dialog, and no payment starts.
		Dialog choose = dialogWith(R.id.rg_pay_type);
		choose.findViewById(R.id.btn_positive).performClick();
		assertFalse(choose.isShowing());

		row(list, 0).findViewById(R.id.tv_pay).performClick();
		Dialog alipay = dialogWith(R.id.rg_pay_type);
		((RadioButton) alipay.findViewById(R.id.rb_alipay)).setChecked(true);
		alipay.findViewById(R.id.btn_positive).performClick();
		// The Alipay answer here is a cancellation, shown as failure with its reason.
		assertEquals("支付失败|用户取消", ConfirmOrderTest.payDialog());

		row(list, 0).findViewById(R.id.tv_pay).performClick();
		Dialog unionPay = dialogWith(R.id.rg_pay_type);
		((RadioButton) unionPay.findViewById(R.id.rb_unionpay)).setChecked(true);
		unionPay.findViewById(R.id.btn_positive).performClick();
		// UnionPay starts PayActivity for a result. The plugin is built, and its result code and
		// intent are handed back to buy with receiveResult, as the system would do.
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, startedForResult(buy, PayActivity.class)).setup().get();
		shadowOf(buy).receiveResult(plugin.getIntent(), shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("支付失败|支付已取消", ConfirmOrderTest.payDialog());
		// Both failed attempts leave the order unpaid.
		assertEquals("1", unpaid.get(0).getString("status"));

		row(list, 0).findViewById(R.id.tv_close).performClick();
		Dialog ask = dialogWith(R.id.tv_one_content);
		// Confirming the close removes the order from the store and its row from the list, so the
		// count drops by exactly one.
		assertEquals("关闭订单成功", answer(() -> ask.findViewById(R.id.btn_positive).performClick()));
		assertNull(STORE.find("orders", "orderNo", unpaid.get(0).getString("orderNo")));
		assertEquals(unpaid.size() - 1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// An order no longer open: the stand-in's Message.
		STORE.find("orders", "orderNo", unpaid.get(1).getString("orderNo")).put("status", "2");
		// Once the first order is gone, unpaid.get(1) is now row 0. Its status was just set to
		// "2", so closing it is refused with the server's message.
		row(list, 0).findViewById(R.id.tv_close).performClick();
		Dialog again = dialogWith(R.id.tv_one_content);
		assertEquals("只能取消待付款的订单", answer(() -> again.findViewById(R.id.btn_positive).performClick()));
	}

	@Test
	public void appraiseShowOffAndAskForAfterSaleFromTheDetail() throws Exception {
		// The newest received order (status "4"). The next steps expect its detail to list 2
		// product lines.
		JSONObject received = orders(false, "4").get(0);
		int comments = STORE.list("productComments").size();
		ActOrderInfo2 detail = detail(received.getString("orderNo"));
		ListView lines = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
		// The detail's lines list is also pull-to-refresh, so header and footer views are
		// subtracted here too.
		TestServer.waitFor(() -> lines.getAdapter().getCount() - lines.getHeaderViewsCount() - lines.getFooterViewsCount() == 2);
		shadowOf(lines).populateItems();
		View line = row(lines, 0);
		assertEquals("无线蓝牙耳机", text(line, R.id.title));

		// Appraises the second line, and the first line is kept for the show-off and after-sale
		// steps.
		row(lines, 1).findViewById(R.id.appraise_btn).performClick();
		ActAppraise appraise = Robolectric.buildActivity(ActAppraise.class, started(detail, ActAppraise.class)).setup().get();
		assertEquals("￥89.00", text(appraise, R.id.price));
		appraise.findViewById(R.id.submit_btn).performClick();
		// An empty comment is stopped on the screen with a toast before any request goes out.
		assertEquals("评论内容未填写", ShadowToast.getTextOfLatestToast());
		((EditText) appraise.findViewById(R.id.appraise_content)).setText("充电很快");
		assertEquals("评价成功", answer(() -> appraise.findViewById(R.id.submit_btn).performClick()));
		// Success finishes the screen, and the new comment lands at index 0 of productComments.
		assertTrue(appraise.isFinishing());
		assertEquals(comments + 1, STORE.list("productComments").size());
		assertEquals("充电很快", STORE.list("productComments").getJSONObject(0).getString("content"));
		// The same intent again: that product was already appraised, so the server refuses.
		ActAppraise twice = Robolectric.buildActivity(ActAppraise.class, appraise.getIntent()).setup().get();
		((EditText) twice.findViewById(R.id.appraise_content)).setText("再评一次");
		assertEquals("没有待评价的商品1002", answer(() -> twice.findViewById(R.id.submit_btn).performClick()));
		ActOrderInfo2 again = detail(received.getString("orderNo"));
		ListView after = ((PullToRefreshListView) again.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
		TestServer.waitFor(() -> after.getAdapter().getCount() - after.getHeaderViewsCount() - after.getFooterViewsCount() == 2);
		shadowOf(after).populateItems();
		// After the reload, the appraised line hides its appraise button.
		assertEquals(View.GONE, row(after, 1).findViewById(R.id.appraise_btn).getVisibility());

		line.findViewById(R.id.sun_btn).performClick();
		// Reuses a row from the first detail screen. Its productinfo extra carries the order
		// number.
		assertTrue(started(detail, AddWishSunActivity.class).getStringExtra("productinfo").contains(received.getString("orderNo")));

		line.findViewById(R.id.cancel_btn).performClick();
		ActRefund refund = Robolectric.buildActivity(ActRefund.class, started(detail, ActRefund.class)).setup().get();
		assertEquals(received.getString("orderNo"), text(refund, R.id.commodity_odd));
		// Submitting the empty form gives the "incomplete" message, and nothing is sent.
		assertEquals("未填写完整", answer(() -> refund.findViewById(R.id.submit_btn).performClick()));
		// fields and values are paired by index, and both must stay the same length.
		int[] fields = {R.id.reasons, R.id.user_name, R.id.bank_card, R.id.pay_info, R.id.expressno};
		String[] values = {"尺寸不合适", "小美", "招商银行", "杭州分行", "SF1000"};
		for (int i = 0; i < fields.length; i++) {
			((EditText) refund.findViewById(fields[i])).setText(values[i]);
		}
		chooseArea(refund);
		assertEquals("售后申请已提交", answer(() -> refund.findViewById(R.id.submit_btn).performClick()));
		// The after-sale request moves the order to "5" and appends a drawback, so the last entry
		// is the new one.
		assertEquals("5", received.getString("status"));
		JSONObject asked = STORE.list("drawbacks").getJSONObject(STORE.list("drawbacks").size() - 1);
		assertEquals("尺寸不合适", asked.getString("drawback_reason"));
		assertEquals("小美", asked.getString("username"));
	}

	/** Picks a full region in the refund screen's region dialog. */
	static void chooseArea(ActRefund refund) throws Exception {
		refund.findViewById(R.id.bank_regional).performClick();
		Dialog area = dialogWith(R.id.sp_province);
		((Spinner) area.findViewById(R.id.sp_province)).setSelection(4);
		((Spinner) area.findViewById(R.id.sp_city)).setSelection(1);
		((Spinner) area.findViewById(R.id.sp_county)).setSelection(1);
		area.findViewById(R.id.btn_ok).performClick();
		assertEquals("浙江省 杭州市 西湖区", text(refund, R.id.bank_regional));
	}

	@Test
	public void mySalesRemindShippingAndLogisticsPage() throws Exception {
		ActMySell sell = Robolectric.buildActivity(ActMySell.class).setup().get();
		// Tab 0 is loaded first so the screen has finished its initial load before the test
		// switches tabs.
		tab(sell, 0, orders(true, "1").size());

		JSONObject waiting = orders(true, "2").get(0);
		// The expedited counter goes up by one for each reminder. Two clicks give +2, so a
		// reminder can be sent again.
		int reminders = waiting.getIntValue("expedited");
		ListView shipping = tab(sell, 1, orders(true, "2").size());
		assertEquals("订单号：" + waiting.getString("orderNo"), text(row(shipping, 0), R.id.tv_orderno));
		assertEquals("催单成功", answer(() -> row(shipping, 0).findViewById(R.id.tv_delivery).performClick()));
		assertEquals(reminders + 1, waiting.getIntValue("expedited"));
		assertEquals("催单成功", answer(() -> row(shipping, 0).findViewById(R.id.tv_delivery).performClick()));
		assertEquals(reminders + 2, waiting.getIntValue("expedited"));

		JSONObject shipped = orders(true, "3").get(0);
		ListView receipt = tab(sell, 2, orders(true, "3").size());
		row(receipt, 0).findViewById(R.id.tv_transport).performClick();
		assertEquals(TestServer.SERVER.url() + "/order/" + shipped.getString("orderNo") + ".html",
				started(sell, GoodsDetailMoreActivity.class).getStringExtra("url"));

		// Tab 3 has no orders for this owner, so showing it brings up the empty-list message.
		assertEquals("暂无订单", answer(() -> ((ViewPager) sell.findViewById(R.id.pager)).setCurrentItem(3)));
	}

	@Test
	public void logisticsByKey() throws Exception {
		ActLogistics logistics = Robolectric.buildActivity(ActLogistics.class).setup().get();
		ListView list = (ListView) logistics.findViewById(R.id.lv_logistics);
		int shipped = orders(false, "34").size();
		// A plain ListView with no header, so the raw count is compared with purchases in status 3
		// or 4.
		TestServer.waitFor(() -> list.getAdapter().getCount() == shipped);
		((EditText) logistics.findViewById(R.id.et_key)).setText("移动电源");
		logistics.findViewById(R.id.btn_search).performClick();
		// Searching by product name narrows the list to the one matching order, whose state line
		// is read next.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
		assertEquals("杭州市西湖区文三路9号", text(list.getChildAt(0), R.id.logistics_state));

		((EditText) logistics.findViewById(R.id.et_key)).setText("没有这件商品");
		logistics.findViewById(R.id.btn_search).performClick();
		// A key that matches nothing empties the list and shows empty_view.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, logistics.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void addressesListEditDelete() throws Exception {
		// Not restored by tearDown. With the list empty, the screen shows its no-address message.
		STORE.list("addresses").clear();
		assertEquals("您还没有收货地址", answer(() -> Robolectric.buildActivity(ManageAddressActivity.class).setup()));

		// The last argument differs (1 for the first address, 0 for the second), and row 0 then
		// shows the default mark.
		ConfirmOrderTest.address("李四", "中关村1号", 1);
		ConfirmOrderTest.address("王五", "望京2号", 0);
		ManageAddressActivity manage = Robolectric.buildActivity(ManageAddressActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) manage.findViewById(R.id.pull_address)).getRefreshableView();
		TestServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		shadowOf(list).populateItems();
		// The shown address is the region prefix followed by the street entered.
		assertEquals("北京市北京市望京2号", text(row(list, 1), R.id.tv_address));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_default_address).getVisibility());

		row(list, 1).findViewById(R.id.ll_address).performClick();
		// The edit screen is opened for a result. After saving it finishes, and the store entry
		// for 王五 carries the new street.
		AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class,
				startedForResult(manage, AddAddressActivity.class)).setup().get();
		((EditText) edit.findViewById(R.id.et_address)).setText("望京3号");
		edit.findViewById(R.id.btn_save_address).performClick();
		TestServer.waitFor(edit::isFinishing);
		assertEquals("望京3号", STORE.find("addresses", "receiveUserName", "王五").getString("deliveryAddress"));

		// Deleting row 0 leaves one address, both in the list and in the store.
		assertEquals("删除成功", answer(() -> row(list, 0).findViewById(R.id.ll_choise_delete).performClick()));
		TestServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		assertEquals(1, STORE.list("addresses").size());
	}

	@Test
	public void pushesOpenTheOrderProductOrPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		JSONObject paid = orders(false, "2").get(0);
		// MyReceiver reads a JSON string from the "cn.jpush.android.EXTRA" extra. new
		// JSONObject(true) keeps the keys in insertion order. msgtype "2" with an order number
		// opens the order share screen.
		new MyReceiver().onReceive(app, new Intent().putExtra("cn.jpush.android.EXTRA", new JSONObject(true)
				.fluentPut("msgtype", "2").fluentPut("objectid", paid.getString("orderNo")).fluentPut("url", "")
				.fluentPut("activitytype", "").fluentPut("msg", "").fluentPut("status", "2").toJSONString()));
		// The receiver starts activities from the application context, so the start is read from
		// the application's shadow.
		Intent share = shadowOf(app).getNextStartedActivity();
		OrderShareActivity shown = Robolectric.buildActivity(OrderShareActivity.class, share).setup().get();
		TestServer.waitFor(() -> text(shown, R.id.tv_order_price).equals("￥19.8"));
		assertEquals("￥0", text(shown, R.id.tv_order_rebate));
		// The product image opens a screen whose order_info extra contains the order number.
		shown.findViewById(R.id.img_product).performClick();
		assertTrue(shadowOf(shown).getNextStartedActivity().getStringExtra("order_info").contains(paid.getString("orderNo")));
		shown.findViewById(R.id.tv_order_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// msgtype "1" opens the goods detail for objectid, passed on as "id".
		new MyReceiver().onReceive(app, new Intent().putExtra("cn.jpush.android.EXTRA", new JSONObject(true)
				.fluentPut("msgtype", "1").fluentPut("objectid", "101").fluentPut("url", "").fluentPut("activitytype", "")
				.fluentPut("msg", "").toJSONString()));
		Intent product = shadowOf(app).getNextStartedActivity();
		assertEquals(ActGoodsDetail.class.getName(), product.getComponent().getClassName());
		assertEquals("101", product.getStringExtra("id"));

		// CustomReceiver splits a "title|key:value|..." string. Keys status and orderno open the
		// order detail, and url opens WebActivity with that address.
		new CustomReceiver().onReceive(app, new Intent().putExtra("push", "您有新的订单|status:3|orderno:201601120004"));
		Intent order = shadowOf(app).getNextStartedActivity();
		assertEquals(ActOrderInfo2.class.getName(), order.getComponent().getClassName());
		assertEquals("201601120004", order.getStringExtra("orderNo"));
		new CustomReceiver().onReceive(app, new Intent().putExtra("push", "限时促销|id:7|url:http://127.0.0.1/sale.html"));
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1/sale.html", page.getStringExtra("url"));

		String token = Contents.TOKEN;
		// With Contents.TOKEN set to an empty string, the push starts nothing. The finally puts
		// the token back so later tests keep it.
		Contents.TOKEN = "";
		try {
			new CustomReceiver().onReceive(app, new Intent().putExtra("push", "新到商品|id:101"));
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			Contents.TOKEN = token;
		}
	}
}
