/*
 * Runs PayTask on a bare FragmentActivity against TestServer and checks what it reports to the
 * server's payCallBacks collection and what it shows. Each test records the callback count first,
 * starts a payment, then waits in reported() for both a new callback and an AlertDialog.
 * dialogText() reads that dialog and resets the shadow so the next wait can only see a newer one.
 * Payment code "14" goes through Alipay, whose answer AlipayAnswer switches. "97" starts
 * PayActivity, whose result is passed on by hand. Bad codes, unknown orders and a dead network end
 * in a toast with no callback.
 */
package com.teldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AlipayAnswer;
import com.teldelix.task.PayTask;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying an order through GainPayInfo, the payment SDK stand-ins and PayCallBack. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private FragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// A bare host activity is enough, since PayTask needs only an activity to start screens
		// and show dialogs.
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	private JSONArray callBacks() {
		// The server's live list, so its size grows as PayTask reports.
		return TestServer.SERVER.store.list("payCallBacks");
	}

	/** Waits for the next PayCallBack and the dialog that shows the outcome; returns the call. */
	private JSONObject reported(int before) throws Exception {
		// The callback and the dialog arrive separately, so this waits for both. Index before is
		// the first entry added since the count was taken.
		TestServer.waitFor(() -> callBacks().size() > before && ShadowAlertDialog.getLatestAlertDialog() != null);
		return callBacks().getJSONObject(before);
	}

	private String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reset so that a later getLatestAlertDialog returns null until PayTask shows a new
		// dialog.
		ShadowAlertDialog.reset();
		return shadowOf(dialog).getTitle() + "|" + ((TextView) dialog.findViewById(android.R.id.message)).getText();
	}

	@Test
	public void alipayAnswersUnpaidUnlessATestPays() throws Exception {
		int before = callBacks().size();
		// Arguments are the order number, then the payment code.
		new PayTask(activity).execute("201601050001", "14");
		JSONObject call = reported(before);
		assertEquals("2", call.getString("trade_status"));
		assertEquals("5990", call.getString("payAmount"));
		assertEquals("用户取消", call.getString("appBackremark"));
		assertEquals("支付失败|用户取消\n订单号：201601050001", dialogText());
		// A cancelled payment leaves the order at status "1".
		assertEquals("1", TestServer.SERVER.store.find("orders", "orderNo", "201601050001").getString("status"));

		AlipayAnswer.pay(true);
		try {
			new PayTask(activity).execute("201601050001", "14");
			// The first callback is already in the list, so this one is at before + 1. The finally
			// resets the Alipay answer to cancel for the other tests.
			call = reported(before + 1);
		} finally {
			AlipayAnswer.pay(false);
		}
		assertEquals("1", call.getString("trade_status"));
		assertTrue(dialogText().startsWith("支付成功|"));
		// A successful callback moves the order from "1" to "2".
		assertEquals("2", TestServer.SERVER.store.find("orders", "orderNo", "201601050001").getString("status"));
	}

	@Test
	public void unionPayOpensThePluginWhichAnswersCancelled() throws Exception {
		int before = callBacks().size();
		new PayTask(activity).execute("201601050002", "97");
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2016010500022", intent.getStringExtra("tn"));

		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		// The plugin answers the moment it is built. Its pay_result extra is what PayTask's
		// callback reads.
		String result = shadowOf(plugin).getResultIntent().getStringExtra("pay_result");
		// The order screen's onActivityResult hands pay_result on.
		PayTask.runUnionPayCallBack(activity, result);
		// A cancelled UnionPay payment is reported with trade_status "2" and the payment code
		// "97".
		JSONObject call = reported(before);
		assertEquals("2", call.getString("trade_status"));
		assertEquals("97", call.getString("payment"));
		assertEquals("支付已取消", call.getString("appBackremark"));
		assertEquals("支付失败|支付已取消\n订单号：201601050002", dialogText());
	}

	@Test
	public void unknownPaymentOrderOrNetworkIsToldAndNothingReported() throws Exception {
		int before = callBacks().size();
		// An unsupported code, an unknown order and an offline server each end in a toast, and the
		// final assert checks that no callback was added.
		new PayTask(activity).execute("201601050001", "16");
		TestServer.waitFor(() -> "暂不支持该支付方式".equals(ShadowToast.getTextOfLatestToast()));

		new PayTask(activity).execute("209901010001", "14");
		TestServer.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));

		TestServer.offline(() -> {
			new PayTask(activity).execute("201601050001", "14");
			TestServer.waitFor(() -> "网络超时，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		assertEquals(before, callBacks().size());
	}
}
