/*
 * Drives the shopping-card, visitor-confirm, visitor-order and points screens against the shared
 * store: each test changes store records, runs the app's activities, and reads the answers from
 * the views, toasts, dialogs and store. setUp logs in and empties the cart lines and addresses,
 * and tearDown puts cards, points and orders back, so tests may run in any order. rows() and
 * pickCard() feed the list screens and hand card choices back. visitConfirm(), addAddress() and
 * confirmWithPoints() build the confirm screens that the payment tests start from.
 */
package com.teldelix;

import static com.teldelix.ConfirmOrderTest.lastOrder;
import static com.teldelix.ConfirmOrderTest.payDialog;
import static com.teldelix.ConfirmOrderTest.startedForResult;
import static com.teldelix.GoodsDetailTest.STORE;
import static com.teldelix.GoodsDetailTest.answer;
import static com.teldelix.GoodsDetailTest.click;
import static com.teldelix.GoodsDetailTest.dialogWith;
import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.activity.ActConfirmOrder;
import com.teldelix.activity.ActOrderInfo2;
import com.teldelix.activity.AddAddressActivity;
import com.teldelix.activity.CardActivity;
import com.teldelix.activity.ShoppingCart;
import com.teldelix.activity.VisitConfirmOrderActivity;
import com.teldelix.activity.VisitOrderActivity;
import com.teldelix.task.VerifyPhoneNumberTask;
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
import org.robolectric.annotation.Config;

/**
 * Shopping cards, the visitor's confirm screen with the SMS check, orders by phone, points. The
 * screen is tall enough for all rows of the confirm screens, which keep their row holders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class VisitOrdersTest {
	/**
	 * JUnit builds a new instance for each test, so these snapshots are taken before each test's
	 * setUp and hold the store as it was before that test.
	 */
	private final String cards = STORE.list("cards").toJSONString();
	private final String points = STORE.list("points").toJSONString();
	/**
	 * Order count at setUp; tearDown trims the order list back to it, so it relies on new orders
	 * being appended at the end.
	 */
	private int orders;

	/**
	 * Clearing cart lines and addresses makes each confirm screen total only what the test itself
	 * added.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		orders = STORE.list("orders").size();
		STORE.list("cartLines").clear();
		STORE.list("addresses").clear();
	}

	/** Cards, points and orders as they were. */
	@After
	public void tearDown() throws Exception {
		// Settling first keeps a late request from writing cards, points or orders after they have
		// been restored.
		TestServer.settle();
		// The whole lists are replaced from the snapshots, which also undoes cards bound during
		// the test and changed balances.
		STORE.data.put("cards", JSONArray.parseArray(cards));
		STORE.data.put("points", JSONArray.parseArray(points));
		JSONArray list = STORE.list("orders");
		while (list.size() > orders) {
			list.remove(list.size() - 1);
		}
	}

	/** The rows of a pull list holding a view of the id, once that many have loaded. */
	static List<View> rows(Activity activity, int list, int id, int count) throws Exception {
		// Only the list's laid-out children are scanned, so rows below the screen are not found;
		// the class's tall screen setting lets every expected row appear.
		ListView view = ((PullToRefreshListView) activity.findViewById(list)).getRefreshableView();
		List<View> rows = new ArrayList<View>();
		TestServer.waitFor(() -> {
			// A pending layout or a wrong count forces Robolectric to lay out the list items again
			// before the recount.
			if (view.isLayoutRequested() || found(view, id, rows) != count) {
				shadowOf(view).populateItems();
			}
			// found() refills rows on each pass, so the list returned holds the rows of the last
			// successful scan.
			return found(view, id, rows) == count;
		});
		return rows;
	}

	/**
	 * Rows without a view of the id, such as the pull header, are left out of the count.
	 */
	private static int found(ListView view, int id, List<View> rows) {
		rows.clear();
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i).findViewById(id) != null) {
				rows.add(view.getChildAt(i));
			}
		}
		return rows.size();
	}

	static String card(View row) {
		// Joins number, amount, time and use label with "|", so one assertion checks a whole card
		// row.
		return text(row, R.id.tv_number) + "|" + text(row, R.id.tv_amount) + "|" + text(row, R.id.tv_time) + "|" + text(row, R.id.tv_use);
	}

	/** Picks the card of the number on the card screen the app opened, and hands its answer back. */
	static void pickCard(Activity caller, String picked, String number) throws Exception {
		// The intent the caller started for a result; its "card" extra is what the caller sent as
		// already picked, "" when nothing was picked yet.
		Intent open = startedForResult(caller, CardActivity.class);
		assertEquals(picked, open.getStringExtra("card"));
		CardActivity screen = Robolectric.buildActivity(CardActivity.class, open).setup().get();
		// Waits for one row per card bound to store master "1", then clicks "use" on each row
		// whose number text ends with the wanted number; the text carries a "卡号：" prefix, hence
		// endsWith.
		for (View row : rows(screen, R.id.lv_card, R.id.tv_use, STORE.select("cards", "storemasterid", "1").size())) {
			if (text(row, R.id.tv_number).endsWith(number)) {
				row.findViewById(R.id.tv_use).performClick();
			}
		}
		// Picking a card must close the card screen; its result code and intent are then delivered
		// to the caller as onActivityResult would be.
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void seeBindAndPickCards() throws Exception {
		// The "card" extra "8801000001_" makes the first card show as already picked ("已选").
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("card", "8801000001_");
		CardActivity screen = Robolectric.buildActivity(CardActivity.class, open).setup().get();
		List<View> rows = rows(screen, R.id.lv_card, R.id.tv_use, 3);
		assertEquals("卡号：8801000001|50.00元|2099-12-31|已选", card(rows.get(0)));
		assertEquals("卡号：8801000002|30.00元|已冻结|使用", card(rows.get(1)));
		assertEquals("卡号：8801000003|0.00元|已失效|使用", card(rows.get(2)));
		// Clicking "use" on each of the three seeded rows must leave the screen open.
		for (View row : rows) {
			row.findViewById(R.id.tv_use).performClick();
		}
		assertFalse(screen.isFinishing());

		click(screen, R.id.ll_card);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_add).getVisibility());
		((EditText) screen.findViewById(R.id.et_number)).setText("8801000004");
		// Binding is checked step by step: number without password, wrong password, a card already
		// bound, and finally a free card with its password.
		assertEquals("请输入卡号和密码", answer(() -> click(screen, R.id.tv_confirm)));
		((EditText) screen.findViewById(R.id.et_pwd)).setText("000000");
		assertEquals("卡号或密码错误", answer(() -> click(screen, R.id.tv_confirm)));
		((EditText) screen.findViewById(R.id.et_number)).setText("8801000001");
		((EditText) screen.findViewById(R.id.et_pwd)).setText("111111");
		assertEquals("该卡已被绑定", answer(() -> click(screen, R.id.tv_confirm)));
		((EditText) screen.findViewById(R.id.et_number)).setText("8801000004");
		((EditText) screen.findViewById(R.id.et_pwd)).setText("444444");
		assertEquals("绑定成功", answer(() -> click(screen, R.id.tv_confirm)));
		assertEquals("1", STORE.find("cards", "cardid", "8801000004").getString("storemasterid"));
		// The newly bound card shows up as a fourth row.
		View bound = rows(screen, R.id.lv_card, R.id.tv_use, 4).get(3);
		assertEquals("卡号：8801000004|200.00元|2099-12-31|使用", card(bound));
		bound.findViewById(R.id.tv_use).performClick();
		// Using a card returns RESULT_OK with the card as JSON in the "card" extra.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("8801000004", new org.json.JSONObject(shadowOf(screen).getResultIntent().getStringExtra("card")).getString("cardid"));
	}

	/** The visitor's confirm screen for the cart's lines of the product (as the cart hands them on). */
	static VisitConfirmOrderActivity visitConfirm(String product, boolean verify) throws Exception {
		CartTest.addToCart(product, 0, 1);
		ShoppingCart cart = Robolectric.buildActivity(ShoppingCart.class).setup().get();
		// Waits until the cart has loaded a total starting with a non-zero digit; a total such as
		// "￥0.50" never matches, so aTotalUnderOneYuanShowsAsSuch builds its screen by itself.
		TestServer.waitFor(() -> text(cart, R.id.tvPrice).matches("￥[1-9].*"));
		click(cart, R.id.btn_pay_bill);
		// Reuses the intent and extras the cart started, but sends them to the visitor's confirm
		// screen instead.
		Intent open = new Intent(shadowOf(cart).getNextStartedActivity()).setClass(cart, VisitConfirmOrderActivity.class);
		return Robolectric.buildActivity(VisitConfirmOrderActivity.class, open.putExtra("isNeedVerifyCode", verify)).setup().get();
	}

	static View row(Activity activity, int id) throws Exception {
		// The first confirm-screen row containing the id, returning the view of that id rather
		// than the row.
		return rows(activity, R.id.pull_confirm_order, id, 1).get(0).findViewById(id);
	}

	static void addAddress(VisitConfirmOrderActivity confirm) throws Exception {
		row(confirm, R.id.ll_receiver_info).performClick();
		Intent open = startedForResult(confirm, AddAddressActivity.class);
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, open).setup().get();
		((EditText) add.findViewById(R.id.et_receive_name)).setText("赵六");
		((EditText) add.findViewById(R.id.et_receive_tel)).setText("13900000066");
		((EditText) add.findViewById(R.id.et_province)).setText("广东省");
		((EditText) add.findViewById(R.id.et_city)).setText("广州市");
		((EditText) add.findViewById(R.id.et_address)).setText("天河路6号");
		click(add, R.id.btn_save_address);
		TestServer.waitFor(add::isFinishing);
		// The saved address is handed back as the add screen's result; the receiver row then shows
		// name, phone and the joined address.
		shadowOf(confirm).receiveResult(open, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("赵六 13900000066\n广东省广州市天河路6号", text(row(confirm, R.id.tv_receiver_info), R.id.tv_receiver_info));
	}

	@Test
	public void confirmWithCardsThatCoverTheTotalAfterTheSmsCheck() throws Exception {
		// Product 103 with the SMS check on; the pay button first asks for an address, then for a
		// payment method.
		VisitConfirmOrderActivity confirm = visitConfirm("103", true);
		assertEquals("请先添加收货地址", answer(() -> click(confirm, R.id.btn_pay_bill)));
		addAddress(confirm);
		assertEquals("请选择支付方式", answer(() -> click(confirm, R.id.btn_pay_bill)));
		row(confirm, R.id.cb_select_alipay).performClick();

		row(confirm, R.id.ll_add_card).performClick();
		// "" means no card was picked before the card screen opened.
		pickCard(confirm, "", "8801000001");
		assertTrue(((CheckBox) row(confirm, R.id.cb_common_card)).isChecked());

		click(confirm, R.id.btn_pay_bill);
		Dialog verify = dialogWith(R.id.et_verify_code);
		assertEquals("验证码发送至：13800000001", text(verify.findViewById(R.id.tv_verify_phone), R.id.tv_verify_phone));
		assertEquals("请输入验证码", answer(() -> verify.findViewById(R.id.tv_verify_confirm).performClick()));
		assertEquals("验证码已发送", answer(() -> verify.findViewById(R.id.tv_verify_send).performClick()));
		String code = STORE.find("smsCodes", "phone", "13800000001").getString("code");
		((EditText) verify.findViewById(R.id.et_verify_code)).setText(code.equals("00000") ? "11111" : "00000");
		assertEquals("验证码错误", answer(() -> verify.findViewById(R.id.tv_verify_confirm).performClick()));
		// A rejected code must not create an order.
		assertEquals(orders, STORE.list("orders").size());
		((EditText) verify.findViewById(R.id.et_verify_code)).setText(code);
		verify.findViewById(R.id.tv_verify_confirm).performClick();
		assertEquals("支付成功|购物卡支付成功", payDialog());
		assertFalse(verify.isShowing());
		JSONObject order = lastOrder();
		assertEquals("2", order.getString("status"));
		// The card pays 9.90 of the order, so its balance goes from 50.00 to 40.10.
		assertEquals(9.9, order.getDoubleValue("cardPaid"), 0.001);
		assertEquals("赵六", order.getJSONObject("deliveryInfo").getString("ReceiveUserName"));
		assertEquals("40.10", STORE.find("cards", "cardid", "8801000001").getBigDecimal("balance").toPlainString());
		ActOrderInfo2 detail = OrdersTest.detail(order.getString("orderNo"));
		assertEquals("购物卡支付：¥9.90", text(detail, R.id.card_pays));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.card_pays).getVisibility());
	}

	@Test
	public void unionPayAndAlipayAnswerUnpaid() throws Exception {
		VisitConfirmOrderActivity confirm = visitConfirm("102", false);
		addAddress(confirm);
		row(confirm, R.id.cb_select_unionpay).performClick();
		click(confirm, R.id.btn_pay_bill);
		// The UnionPay screen closes by itself; its result, delivered back, shows as cancelled and
		// leaves the order unpaid with status "1".
		Intent plugin = startedForResult(confirm, PayActivity.class);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
		TestServer.waitFor(pay::isFinishing);
		shadowOf(confirm).receiveResult(plugin, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertEquals("支付失败|支付已取消", payDialog());
		assertEquals("1", lastOrder().getString("status"));
		assertEquals(orders + 1, STORE.list("orders").size());

		// Retrying with Alipay on the same screen reuses that order: the count stays at one new
		// order and its status stays "1".
		row(confirm, R.id.cb_select_alipay).performClick();
		click(confirm, R.id.btn_pay_bill);
		assertEquals("支付失败|用户取消", payDialog());
		assertEquals("1", lastOrder().getString("status"));
		assertEquals(orders + 1, STORE.list("orders").size());
	}

	@Test
	public void aTotalUnderOneYuanShowsAsSuch() throws Exception {
		JSONObject product = STORE.find("products", "Id", "103");
		String price = product.getString("SellPrice");
		// The price is put back in finally, even when an assertion fails.
		product.put("SellPrice", "0.50");
		try {
			CartTest.addToCart("103", 0, 1);
			ShoppingCart cart = Robolectric.buildActivity(ShoppingCart.class).setup().get();
			TestServer.waitFor(() -> text(cart, R.id.tvPrice).equals("￥0.50"));
			click(cart, R.id.btn_pay_bill);
			Intent open = new Intent(shadowOf(cart).getNextStartedActivity()).setClass(cart, VisitConfirmOrderActivity.class);
			assertEquals("￥0.50", text(Robolectric.buildActivity(VisitConfirmOrderActivity.class, open).setup().get(), R.id.tvPrice));
		} finally {
			product.put("SellPrice", price);
		}
	}

	/** An order of the phone with the given number of lines of the product. */
	static void visitorOrder(String phone, int lines) {
		JSONArray products = new JSONArray();
		for (int i = 0; i < lines; i++) {
			// Each line is 2 × 9.90 = 19.80, so the order amount is 19.8 × lines, e.g. 237.6 for
			// 12 lines.
			products.add(new JSONObject(true).fluentPut("productid", "103").fluentPut("productName", "数据线" + i)
					.fluentPut("unitprice", "9.90").fluentPut("quantum", 2));
		}
		// storeId "9" differs from the logged-in store; the order is tied to the visitor only by
		// the receiver phone.
		STORE.list("orders").add(new JSONObject(true).fluentPut("id", STORE.nextId("orders")).fluentPut("orderNo", "V1")
				.fluentPut("storeId", "9").fluentPut("status", "2").fluentPut("amount", 19.8 * lines)
				.fluentPut("deliveryInfo", new JSONObject().fluentPut("ReceiveUserTel", phone)).fluentPut("products", products));
	}

	static VisitOrderActivity visitOrders(String phone, String code) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), VisitOrderActivity.class).putExtra("phone", phone).putExtra("code", code);
		return Robolectric.buildActivity(VisitOrderActivity.class, open).setup().get();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aVisitorsOrdersByPhoneAndSmsCode() throws Exception {
		visitorOrder("13900000055", 12);
		// Sends an SMS code for the phone and waits for the task's first answer, so the code is in
		// the store before it is read.
		TestServer.firstMessage(h -> new VerifyPhoneNumberTask(RuntimeEnvironment.getApplication(), h).execute("5", "13900000055"));
		String code = STORE.find("smsCodes", "phone", "13900000055").getString("code");
		assertEquals("验证码错误", answer(() -> visitOrders("13900000055", code.equals("00000") ? "11111" : "00000")));

		VisitOrderActivity screen = visitOrders("13900000055", code);
		// Of the 12 lines only 10 show at first; the pull below brings the row count to 12.
		List<View> rows = rows(screen, R.id.lv_order, R.id.tv_des, 10);
		assertEquals("数据线0|￥19.8", text(rows.get(0), R.id.tv_des) + "|" + text(rows.get(0), R.id.tv_price));
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.lv_order);
		// This list uses the single-listener refresh field, which is read through reflection and
		// called as a pull would call it.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) field.get(list)).onRefresh(list);
		rows(screen, R.id.lv_order, R.id.tv_des, 12);
	}

	/** The confirm screen of the cart with the product, once it knows the caller's points. */
	static ActConfirmOrder confirmWithPoints(String product) throws Exception {
		ConfirmOrderTest.address("钱七", "西湖路7号", 1);
		CartTest.addToCart(product, 0, 1);
		ActConfirmOrder confirm = ConfirmOrderTest.settleCart();
		// Waits until the card row shows the caller's points ("可用…") and the receiver row has been
		// filled.
		TestServer.waitFor(() -> text(confirm, R.id.cb_common_card).startsWith("可用") && !text(confirm, R.id.tv_receiver_info).isEmpty());
		return confirm;
	}

	@Test
	public void pointsAboveTheTotalPayAndCashOnDeliveryIsNotMixedWithPoints() throws Exception {
		STORE.find("points", "storeid", "1").put("points", 1000);
		ActConfirmOrder confirm = confirmWithPoints("103");
		// 1000 points are offered as 10.0 yuan, i.e. 100 points per yuan.
		assertEquals("可用1000积分，抵10.0元", text(confirm, R.id.cb_common_card));
		((CheckBox) confirm.findViewById(R.id.cb_common_card)).setChecked(true);
		// Once points are ticked, cash on delivery is disabled.
		assertFalse(confirm.findViewById(R.id.cb_select_huodao).isEnabled());
		JSONObject order = ConfirmOrderTest.payAndClose(confirm, "积分支付成功");
		assertEquals(110, order.getIntValue("payment"));
		assertEquals("2", order.getString("status"));
		// Product 103 costs 9.90, i.e. 990 points, so 1000 − 990 = 10 points remain beside the
		// points this order earned.
		assertEquals(10, STORE.find("points", "storeid", "1").getIntValue("points") - order.getIntValue("integralGained"));

		// the next confirm screen totals its own cart only
		ActConfirmOrder more = confirmWithPoints("102");
		// 89.0 is product 102 alone; the cart line of 103 paid above is not counted again.
		assertEquals("总共需支付: 89.0", text(more, R.id.tvPrice));
		((CheckBox) more.findViewById(R.id.cb_common_card)).setChecked(true);
		// Choosing cash on delivery while points are ticked is refused with a toast and unticks
		// the points.
		assertEquals("现金支付和积分不可同时使用", answer(() -> ((RadioButton) more.findViewById(R.id.cb_select_huodao)).setChecked(true)));
		assertFalse(((CheckBox) more.findViewById(R.id.cb_common_card)).isChecked());
	}

	@Test
	public void cardsPickedInActConfirmOrderPayFirst() throws Exception {
		// a card that covers the order pays it
		ActConfirmOrder covered = confirmWithPoints("103");
		covered.findViewById(R.id.ll_add_card).performClick();
		pickCard(covered, "", "8801000001");
		ConfirmOrderTest.pay(covered);
		assertEquals("支付成功|购物卡支付成功", payDialog());
		assertTrue(covered.isFinishing());
		assertEquals("2", lastOrder().getString("status"));

		ActConfirmOrder confirm = confirmWithPoints("102");
		confirm.findViewById(R.id.ll_add_card).performClick();
		pickCard(confirm, "", "8801000001");
		// The card kept 40.10 from the first order (50.00 − 9.90) and is offered as such.
		assertEquals("已选1张卡，余额40.1元", text(confirm, R.id.cb_common_card));
		ConfirmOrderTest.pay(confirm);
		assertEquals("支付失败|用户取消", payDialog());
		JSONObject order = lastOrder();
		// The card pays its whole 40.10 before the other payment is tried; when that payment
		// answers cancelled, the order stays unpaid with status "1" but the card's balance is
		// already 0.00.
		assertEquals(40.1, order.getDoubleValue("cardPaid"), 0.001);
		assertEquals("1", order.getString("status"));
		assertEquals("0.00", STORE.find("cards", "cardid", "8801000001").getBigDecimal("balance").setScale(2).toPlainString());
	}
}
