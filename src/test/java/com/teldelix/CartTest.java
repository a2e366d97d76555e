/*
 * Drives the shopping cart under Robolectric against TestServer. Goods go in through the detail's
 * choose dialog, and the cart screen is built from the intent the detail starts. Each step is
 * checked both on screen and in the server's cartLines store. setUp logs in and empties cartLines
 * before each test, so line counts start from zero.
 */
package com.teldelix;

import static com.teldelix.GoodsDetailTest.STORE;
import static com.teldelix.GoodsDetailTest.click;
import static com.teldelix.GoodsDetailTest.dialogWith;
import static com.teldelix.GoodsDetailTest.shows;
import static com.teldelix.TestServer.text;
import static com.teldelix.GoodsDetailTest.answer;
import static com.teldelix.GoodsDetailTest.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.activity.ActConfirmOrder;
import com.teldelix.activity.ActGoodsDetail;
import com.teldelix.activity.ShoppingCart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shopping cart: adding goods, changing counts, deleting lines, clearing it and settling. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// Without this, lines left by an earlier test would change the counts and totals asserted
		// below.
		STORE.list("cartLines").clear();
	}

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	/** Adds a product from its detail through the add-to-cart dialog, in the given spec and count. */
	static ActGoodsDetail addToCart(String id, int spec, int count) throws Exception {
		// The default expected text is the server's message for a successful add.
		return addToCart(id, spec, count, "已加入购物车");
	}

	static ActGoodsDetail addToCart(String id, int spec, int count, String expected) throws Exception {
		ActGoodsDetail detail = GoodsDetailTest.open(id);
		Dialog choose = choose(detail, R.id.btn_cart, spec, count);
		// The text that answer gives back for the click must match the expected message.
		assertEquals(expected, answer(() -> choose.findViewById(R.id.btn_choose_confirm).performClick()));
		return detail;
	}

	/** Opens the detail's buy or add-to-cart dialog and sets its spec (1, 2, ...; 0 = as offered) and count. */
	static Dialog choose(ActGoodsDetail detail, int button, int spec, int count) throws Exception {
		click(detail, button);
		Dialog choose = dialogWith(R.id.rg_choose_spec);
		// A spec of 0 keeps the first spec, which the dialog preselects.
		if (spec > 0) {
			((RadioGroup) choose.findViewById(R.id.rg_choose_spec)).check(spec);
		}
		// The count starts at 1, so a count of 3 taps plus twice.
		for (int i = 1; i < count; i++) {
			choose.findViewById(R.id.ib_add).performClick();
		}
		return choose;
	}

	/** The cart's list once its rows have loaded. */
	static ListView rows(ShoppingCart cart) throws Exception {
		ListView list = ((PullToRefreshListView) cart.findViewById(R.id.pull_shopping_cart)).getRefreshableView();
		// Waits until the adapter holds more than its header and footer rows, that is, until at
		// least one cart line has loaded.
		TestServer.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Lays the rows out, so that getChildAt below finds their views.
		shadowOf(list).populateItems();
		return list;
	}

	static View row(ShoppingCart cart, int position) throws Exception {
		ListView list = rows(cart);
		// Positions are counted from the first line, past the header rows.
		return list.getChildAt(position + list.getHeaderViewsCount());
	}

	@Test
	public void addChangeDeleteClearAndSettle() throws Exception {
		// Product 101 goes in at its second spec with a count of 2, then 102 at its first spec
		// with a count of 1.
		ActGoodsDetail detail = addToCart("101", 2, 2);
		addToCart("102", 0, 1);
		click(detail, R.id.iv_good_cart);
		Intent open = shadowOf(detail).getNextStartedActivity();
		ShoppingCart cart = Robolectric.buildActivity(ShoppingCart.class, open).setup().get();
		ListView list = rows(cart);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View first = row(cart, 0);
		assertEquals("无线蓝牙耳机", ((android.widget.TextView) first.findViewById(R.id.tv_good_info)).getText().toString());
		assertEquals("颜色： 白色", ((android.widget.TextView) first.findViewById(R.id.tv_good_color)).getText().toString());
		// The totals that follow fit one 101 at 129 and one 102 at 89: 2 × 129 + 89 = 347.
		assertEquals("￥347.00", text(cart, R.id.tvPrice));

		assertEquals("修改成功", answer(() -> first.findViewById(R.id.ib_add).performClick()));
		assertEquals("3", STORE.find("cartLines", "goodsid", "101").getString("goodsnum"));

		// One more 101 adds 129: 347 + 129 = 476.
		assertEquals("￥476.00", text(cart, R.id.tvPrice));

		// a tap on the count asks for a number
		row(cart, 1).findViewById(R.id.et_num).performClick();
		Dialog number = dialogWith(R.id.btn_positive);
		((EditText) number.findViewById(R.id.et_num)).setText("4");
		assertEquals("数量已修改", answer(() -> number.findViewById(R.id.btn_positive).performClick()));
		assertEquals("4", STORE.find("cartLines", "goodsid", "102").getString("goodsnum"));
		// Three more 102 add 3 × 89: 476 + 267 = 743.
		shows(cart, R.id.tvPrice, "￥743.00");

		// settle the chosen lines; with none chosen it is refused
		click(cart, R.id.btn_pay_bill);
		Intent settle = shadowOf(cart).getNextStartedActivity();
		assertEquals(ActConfirmOrder.class.getName(), settle.getComponent().getClassName());
		assertEquals(3, JSONArray.parseArray(settle.getStringExtra("data")).size());
		assertEquals(3 * 20 + 3 * 2 + 4 * 10, settle.getIntExtra("IntetralGain", 0));
		((CheckBox) cart.findViewById(R.id.chChoise)).setChecked(false);
		click(cart, R.id.btn_pay_bill);
		assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());

		// edit: delete one line, then all that is left
		click(cart, R.id.action_btn);
		// In edit mode the settle button deletes instead.
		assertEquals("删除", text(cart, R.id.btn_pay_bill));
		((CheckBox) row(cart, 1).findViewById(R.id.cb_select)).setChecked(true);
		assertEquals("删除成功", answer(() -> click(cart, R.id.btn_pay_bill)));
		assertEquals(null, STORE.find("cartLines", "goodsid", "102"));
		// Removing the four 102 leaves 743 − 356 = 387.
		shows(cart, R.id.tvPrice, "￥387.00");
		((CheckBox) cart.findViewById(R.id.chChoise)).setChecked(true);
		assertEquals("删除成功", answer(() -> click(cart, R.id.btn_pay_bill)));
		TestServer.waitFor(() -> cart.findViewById(R.id.ll_null_product).getVisibility() == View.VISIBLE);
		assertEquals(0, STORE.list("cartLines").size());
		// With edit mode left, settling an empty cart gives its own message.
		click(cart, R.id.action_btn);
		click(cart, R.id.btn_pay_bill);
		assertEquals("购物车中还没有商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void countsBeyondTheStockAndDeletingNothingAreRefused() throws Exception {
		addToCart("102", 0, 1);
		ShoppingCart cart = Robolectric.buildActivity(ShoppingCart.class).setup().get();
		row(cart, 0).findViewById(R.id.et_num).performClick();
		Dialog number = dialogWith(R.id.btn_positive);
		((EditText) number.findViewById(R.id.et_num)).setText("500");
		// 500 is over the stock, so the server refuses the change.
		assertEquals("修改数量失败", answer(() -> number.findViewById(R.id.btn_positive).performClick()));
		// the server counts what the cart already holds
		STORE.find("cartLines", "goodsid", "102").put("goodsnum", STORE.find("products", "Id", "102").getString("Stock"));
		addToCart("102", 0, 1, "库存不足");
		// buying at once: a typed count under 1 or over the stock is refused, and no order opens
		ActGoodsDetail detail = GoodsDetailTest.open("102");
		Dialog buy = choose(detail, R.id.btn_buy, 0, 1);
		((EditText) buy.findViewById(R.id.et_num)).setText("0");
		buy.findViewById(R.id.btn_choose_confirm).performClick();
		assertEquals("数量不能小于1", ShadowToast.getTextOfLatestToast());
		((EditText) buy.findViewById(R.id.et_num)).setText("500");
		buy.findViewById(R.id.btn_choose_confirm).performClick();
		assertEquals("数量不能超过库存", ShadowToast.getTextOfLatestToast());
		// Neither refused buy may open the confirm-order screen.
		assertNull(shadowOf(detail).getNextStartedActivity());

		click(cart, R.id.action_btn);
		click(cart, R.id.btn_pay_bill);
		// In edit mode, deleting with no line chosen is refused.
		assertEquals("请选择要删除的商品", ShadowToast.getTextOfLatestToast());

		// A cart that loads while offline shows the timeout message.
		assertEquals("网络超时，请稍后再试", offline(() -> Robolectric.buildActivity(ShoppingCart.class).setup()));
	}
}
