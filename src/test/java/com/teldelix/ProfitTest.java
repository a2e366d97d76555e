/*
 * Drives the profit screen against the seeded store: before each test it logs in, resets store 1's
 * wallet flags, empties the withdrawals list, opens the screen and waits until both the total and
 * the available amount are shown. Expected amounts are rebuilt by summing order rebates in the
 * store, so the checks follow the seeded data. Withdrawals go through the dialog and are judged by
 * the toast they raise.
 */
package com.teldelix;

import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.teldelix.activity.ActProfit;
import com.teldelix.activity.RebateActivity;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profit, its month-by-month details and withdrawing from the balance (ActProfit, RebateActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProfitTest {
	private ActProfit activity;
	private View screen;

	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		ShadowToast.reset();
		// Each test starts from the seeded wallet: no check passed, no account bound, nothing withdrawn.
		wallet().fluentPut("isidentity", "0").fluentPut("isbank", "0").put("isalipay", "0");
		TestServer.SERVER.store.list("withdrawals").clear();
		activity = Robolectric.buildActivity(ActProfit.class).setup().get();
		screen = activity.getWindow().getDecorView();
		// Both amounts load asynchronously; reading available() before its text is set would make
		// new BigDecimal throw on an empty string.
		TestServer.waitFor(() -> text(screen, R.id.pro_num).length() > 0 && text(screen, R.id.available_money).length() > 0);
	}

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	/**
	 * Looks up store 1's wallet; the tests set its flags through this result.
	 */
	private static JSONObject wallet() {
		return TestServer.SERVER.store.find("wallets", "storeId", "1");
	}

	/** The rebates of the store's sales (orders with a customer) in the given states ("234" = paid). */
	private static BigDecimal rebates(String states) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object order : TestServer.SERVER.store.list("orders")) {
			JSONObject o = (JSONObject) order;
			// An order counts only when it belongs to store 1, has a customer key and its status
			// occurs in states; contains is a substring test, so status 2 matches "234", and a
			// missing status would throw.
			if ("1".equals(o.getString("storeId")) && states.contains(o.getString("status")) && o.containsKey("customer")) {
				sum = sum.add(o.getBigDecimal("rebate"));
			}
		}
		return sum;
	}

	private BigDecimal available() {
		// Parses the shown text, so the scale follows the text: 90.00 gives scale 2, which matters
		// to the equals checks below.
		return new BigDecimal(text(screen, R.id.available_money));
	}

	/** Asks to withdraw the amount through the dialog and waits for the answer's toast. */
	private String withdraw(String amount) throws Exception {
		// Cleared first so the wait below ends only on a toast raised by this withdrawal.
		ShadowToast.reset();
		activity.findViewById(R.id.withdrawals).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_drawcontents)).setText(amount);
		dialog.findViewById(R.id.tv_withdraw).performClick();
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void profitDetailsAndAWithdrawal() throws Exception {
		// Profit is every paid rebate (states 2, 3 and 4) plus the 30 the contribute row shows;
		// setScale(2) without a rounding mode throws if the sum has more than two decimals.
		BigDecimal profit = rebates("234").add(new BigDecimal("30"));
		assertEquals(profit.setScale(2).toPlainString(), text(screen, R.id.pro_num));
		assertEquals("¥30.00", text(screen, R.id.contribute_rebate));
		// Available leaves out rebates in states 2 and 3 and what was already withdrawn: with 100
		// in paid rebates, 40 of them in 2 or 3, and nothing withdrawn, the profit is 130 and the
		// balance 90. BigDecimal equals also compares scale, so both texts must show the same
		// number of decimals.
		assertEquals(profit.subtract(rebates("23")).subtract(new BigDecimal(text(screen, R.id.Already_Money))), available());

		activity.findViewById(R.id.profit_info).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		RebateActivity rebate = Robolectric.buildActivity(RebateActivity.class, details).setup().get();
		ListView months = (ListView) rebate.findViewById(R.id.listview);
		// getChildAt only reaches laid-out rows, so the wait also needs every item to have a child
		// view before the last one is read.
		TestServer.waitFor(() -> months.getChildCount() == months.getCount() && months.getCount() >= 2);
		View oldest = months.getChildAt(months.getCount() - 1);
		assertEquals("07\n2015", text(oldest, R.id.tv_month));
		assertEquals("￥20.05", text(oldest, R.id.tv_rebate));

		// With the flags still at 0 the request is refused.
		assertEquals("亲，实名认证通过审核并且提现账户绑定成功才能提现哦。", withdraw("10"));
		// Marks the identity check and the bank account as passed, the values the next withdrawal
		// is accepted with.
		wallet().put("isidentity", "2");
		wallet().put("isbank", "4");
		BigDecimal before = available();
		assertEquals("提现申请已提交，提现金额￥10.00", withdraw("10"));
		// before has the text's scale and TEN has scale 0, so the difference keeps the text's
		// scale and equals can match the reloaded text.
		TestServer.waitFor(() -> available().equals(before.subtract(BigDecimal.TEN)));

		// offline the profit does not load, and its details open nothing
		ActProfit[] offline = new ActProfit[1];
		// A lambda cannot assign a local, so the one-element array carries the offline screen out;
		// the call must give back the network timeout message.
		assertEquals("网络超时，请稍后再试", GoodsDetailTest.offline(() -> offline[0] = Robolectric.buildActivity(ActProfit.class).setup().get()));
		offline[0].findViewById(R.id.profit_info).performClick();
		// getNextStartedActivity gives null when nothing was started.
		assertEquals(null, shadowOf(offline[0]).getNextStartedActivity());
	}

	@Test
	public void withdrawalsRefused() throws Exception {
		wallet().put("isidentity", "2");
		// Identity passed and Alipay bound, so the refusals below come from the amount checks
		// alone.
		wallet().put("isalipay", "1");
		assertEquals("提现金额不能大于可用余额", withdraw(available().add(BigDecimal.ONE).toPlainString()));
		assertEquals("请输入提现金额", withdraw(""));

		// Down to a balance of 50, the button refuses before asking for an amount.
		String rest = available().subtract(new BigDecimal("50")).toPlainString();
		withdraw(rest);
		// compareTo rather than equals, since 50 has scale 0 while the parsed text keeps its
		// decimals.
		TestServer.waitFor(() -> available().compareTo(new BigDecimal("50")) == 0);
		ShadowToast.reset();
		activity.findViewById(R.id.withdrawals).performClick();
		// The toast comes straight from the click, before any dialog, so it is read without a
		// wait.
		assertEquals("返利小于￥50，不能提现", ShadowToast.getTextOfLatestToast());
	}
}
