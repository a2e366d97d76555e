/*
 * Robolectric tests drive the order confirmation screen against the shared test store STORE. setUp
 * logs in, records how many orders exist, and empties the cart lines and saved addresses. tearDown
 * trims the orders back to that count. The helpers open the confirm screen from the cart or from a
 * product's buy button, and follow the address and payment screens it starts so their results can
 * be handed back to it. They also tap pay and read the payment result dialog. The tests cover a
 * missing address, adding or picking one, cancelled UnionPay and Alipay payments, a stock
 * shortage, a network timeout and cash on delivery.
 */
package com.teldelix;

import static com.teldelix.GoodsDetailTest.STORE;
import static com.teldelix.GoodsDetailTest.click;
import static com.teldelix.GoodsDetailTest.shows;
import static com.teldelix.TestServer.text;
import static com.teldelix.GoodsDetailTest.answer;
import static com.teldelix.GoodsDetailTest.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teldelix.activity.ActConfirmOrder;
import com.teldelix.activity.ActGoodsDetail;
import com.teldelix.activity.AddAddressActivity;
import com.teldelix.activity.SelectAddressActivity;
import com.teldelix.activity.ShoppingCart;
import com.unionpay.uppay.PayActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Confirming an order: its address, committing it, and paying it. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {

	/**
	 * Order count taken after login in setUp; tearDown removes every order past it.
	 */
	private int orders;

	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		orders = STORE.list("orders").size();
		// With no cart lines and no addresses, the confirm screen starts with nothing to ship to
		// and the cart holds only what the test adds.
		STORE.list("cartLines").clear();
		STORE.list("addresses").clear();
	}

	/** Sales figures count the store's paid orders of today: the orders made here go again. */
	@After
	public void tearDown() throws Exception {
		TestServer.settle();
		JSONArray list = STORE.list("orders");
		// New orders sit at the tail, so popping from the end restores the list: with 5 orders
		// before a test and 6 after, one is removed.
		while (list.size() > orders) {
			list.remove(list.size() - 1);
		}
	}

	/** The confirm screen the cart opens for all its lines. */
	static ActConfirmOrder settleCart() throws Exception {
		ShoppingCart cart = Robolectric.buildActivity(ShoppingCart.class).setup().get();
		// A price of ￥ followed by a nonzero digit means the cart has loaded a priced line, so the
		// pay tap has something to settle.
		TestServer.waitFor(() -> text(cart, R.id.tvPrice).matches("￥[1-9].*"));
		click(cart, R.id.btn_pay_bill);
		// The intent the cart started becomes the confirm screen's own intent, carrying whatever
		// the cart put in it.
		return Robolectric.buildActivity(ActConfirmOrder.class, shadowOf(cart).getNextStartedActivity()).setup().get();
	}

	/** The next screen of the given class that the app has started (with or without a result). */
	static Intent startedForResult(Activity activity, Class<?> screen) throws Exception {
		// Screens of other classes at the head of the started-for-result queue are dropped until
		// the wanted one is first; waitFor repeats this check until a match turns up.
		TestServer.waitFor(() -> {
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(activity).peekNextStartedActivityForResult()) != null
					&& !screen.getName().equals(next.intent.getComponent().getClassName())) {
				shadowOf(activity).getNextStartedActivityForResult();
			}
			return next != null;
		});
		// Takes the matching entry that the loop left at the head of the queue.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Taps the address header and starts the address screen it opens. */
	static <T extends Activity> T openAddress(ActConfirmOrder confirm, Class<T> screen) throws Exception {
		((View) confirm.findViewById(R.id.tv_receiver_title).getParent()).performClick();
		// The address screen is built from the very intent the confirm screen started, so its
		// result can be matched back to that request.
		return Robolectric.buildActivity(screen, startedForResult(confirm, screen)).setup().get();
	}

	static void returnTo(ActConfirmOrder confirm, Activity screen) throws Exception {
		// The result is only read once the screen has finished, after it has set its code and
		// data.
		TestServer.waitFor(screen::isFinishing);
		// The screen's own intent identifies the request that started it, and its result code and
		// data go back as if the system delivered them.
		shadowOf(confirm).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Taps the commit / pay button, past the screen's guard against quick repeats. */
	static void pay(ActConfirmOrder confirm) {
		// Each call advances main looper time by three seconds, so pays made one after another in
		// a test are never closer than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		click(confirm, R.id.btn_pay_bill);
	}

	/** Taps pay where the screen closes on the answer; the answer and the order made. */
	static JSONObject payAndClose(ActConfirmOrder confirm, String expected) throws Exception {
		// The text reported for the tap must equal expected, and the screen must be closing before
		// the newest order is read.
		assertEquals(expected, answer(() -> pay(confirm)));
		assertTrue(confirm.isFinishing());
		return lastOrder();
	}

	/**
	 * Returns the dialog's two lines joined by "|", for example "支付失败|支付已取消", then taps its
	 * positive button so the dialog does not linger.
	 */
	static String payDialog() throws Exception {
		Dialog dialog = GoodsDetailTest.dialogWith(R.id.tv_first_line);
		String shown = ((android.widget.TextView) dialog.findViewById(R.id.tv_first_line)).getText() + "|"
				+ ((android.widget.TextView) dialog.findViewById(R.id.tv_second_line)).getText();
		dialog.findViewById(R.id.btn_positive).performClick();
		return shown;
	}

	/**
	 * The newest order is the last one in the list, because orders are appended at its end.
	 */
	static JSONObject lastOrder() {
		JSONArray list = STORE.list("orders");
		return list.getJSONObject(list.size() - 1);
	}

	@Test
	public void addAnAddressCommitAndPayByUnionPayThenAlipay() throws Exception {
		CartTest.addToCart("101", 1, 1);
		ActConfirmOrder confirm = settleCart();
		// With no address yet, paying only shows a toast.
		pay(confirm);
		assertEquals("您还未选择收货地址", ShadowToast.getTextOfLatestToast());

		AddAddressActivity add = openAddress(confirm, AddAddressActivity.class);
		((EditText) add.findViewById(R.id.et_receive_name)).setText("张三");
		((EditText) add.findViewById(R.id.et_receive_tel)).setText("13900000000");
		((EditText) add.findViewById(R.id.et_province)).setText("广东省");
		((EditText) add.findViewById(R.id.et_city)).setText("深圳市");
		// Saving without a street is refused, since the form is not complete.
		click(add, R.id.btn_save_address);
		assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_address)).setText("科技园1号");
		click(add, R.id.btn_save_address);
		returnTo(confirm, add);
		assertEquals("广东省深圳市科技园1号", text(confirm, R.id.tv_receiver_info));

		((RadioButton) confirm.findViewById(R.id.cb_select_unionpay)).setChecked(true);
		pay(confirm);
		// The UnionPay screen is built from the intent it was started with and set up, and its
		// result goes back to the confirm screen, which then reports the payment as cancelled.
		returnTo(confirm, Robolectric.buildActivity(PayActivity.class, startedForResult(confirm, PayActivity.class)).setup().get());
		assertEquals("支付失败|支付已取消", payDialog());
		JSONObject order = lastOrder();
		// Exactly one order was committed, in status "1", for 129, to the new receiver, and the
		// cart was emptied by committing it.
		assertEquals(orders + 1, STORE.list("orders").size());
		assertEquals("1", order.getString("status"));
		assertEquals(129.0, order.getDoubleValue("amount"), 0.001);
		assertEquals("张三", order.getJSONObject("deliveryInfo").getString("ReceiveUserName"));
		assertEquals(0, STORE.list("cartLines").size());

		((RadioButton) confirm.findViewById(R.id.cb_select_alipay)).setChecked(true);
		// Paying the same order again with Alipay adds no order and leaves its status at "1"; the
		// latest pay callback carries trade_status "3".
		pay(confirm);
		assertEquals("支付失败|用户取消", payDialog());
		assertEquals("1", order.getString("status"));
		assertEquals(orders + 1, STORE.list("orders").size());
		assertEquals("3", STORE.list("payCallBacks").getJSONObject(STORE.list("payCallBacks").size() - 1).getString("trade_status"));
	}

	/** A saved address of the seeded owner, as the address screen saves it. */
	static void address(String name, String street, int isDefault) {
		// The id comes from nextId, and consignee_id is the same id as a string; an ordered
		// JSONObject keeps the fields in the order they are put.
		int id = STORE.nextId("addresses");
		JSONObject address = new JSONObject(true).fluentPut("id", id).fluentPut("consignee_id", String.valueOf(id))
				.fluentPut("owner", "1").fluentPut("isdefult", isDefault);
		for (String field : new String[] {"pay_username", "pay_usertel", "provicecode", "citycode", "deliveryArea", "deliveryAreacode", "deliveryZip"}) {
			address.put(field, "");
		}
		// Province, city and street concatenate to the shown address, for example "北京市北京市中关村1号".
		address.fluentPut("receiveUserName", name).fluentPut("receiveUserTel", "13700000000").fluentPut("provice", "北京市")
				.fluentPut("city", "北京市").fluentPut("deliveryAddress", street);
		STORE.list("addresses").add(address);
	}

	/** Buys a product at once from its detail, in the given count. */
	static ActConfirmOrder buyNow(String id, int count) throws Exception {
		ActGoodsDetail detail = GoodsDetailTest.open(id);
		// Buy opens the chooser with count; its confirm button starts the confirm screen, which
		// startedForResult then finds.
		CartTest.choose(detail, R.id.btn_buy, 0, count).findViewById(R.id.btn_choose_confirm).performClick();
		return Robolectric.buildActivity(ActConfirmOrder.class, startedForResult(detail, ActConfirmOrder.class)).setup().get();
	}

	@Test
	public void pickAnAddressThenStockNetworkAndCashOnDelivery() throws Exception {
		address("李四", "中关村1号", 1);
		address("王五", "望京2号", 0);
		ActConfirmOrder confirm = buyNow("102", 2);
		// The address saved with isDefault 1 is preselected.
		shows(confirm, R.id.tv_receiver_info, "北京市北京市中关村1号");
		SelectAddressActivity select = openAddress(confirm, SelectAddressActivity.class);
		ListView list = (ListView) select.findViewById(R.id.lv_address);
		// Both saved addresses load, the default is marked, and tapping the second row picks it.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_selected).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_selected).getVisibility());
		shadowOf(list).performItemClick(1);
		returnTo(confirm, select);
		// The title is the name, five spaces, then the phone number.
		assertEquals("王五     13700000000", text(confirm, R.id.tv_receiver_title));

		// With stock set to "1" while two units are ordered, the server refuses with a shortage
		// message.
		assertEquals("移动电源库存不足", TestServer.withStock("102", "1", () -> answer(() -> pay(confirm))));
		// Without the network, the tap reports a timeout.
		assertEquals("网络超时，请稍后再试", offline(() -> pay(confirm)));

		((RadioButton) confirm.findViewById(R.id.cb_select_huodao)).setChecked(true);
		// Cash on delivery closes the screen and commits the order with payment 100, status "2",
		// the picked receiver and 178 for both units.
		JSONObject order = payAndClose(confirm, "订单已提交，货到付款");
		assertEquals(100, order.getIntValue("payment"));
		assertEquals("2", order.getString("status"));
		assertEquals("王五", order.getJSONObject("deliveryInfo").getString("ReceiveUserName"));
		assertEquals(178.0, order.getDoubleValue("amount"), 0.001);
	}
}
