package com.teldelix.stub;

import com.alibaba.fastjson.JSONObject;

/**
 * /PayServer/Pay/*: paying the caller's orders. An order is {id, orderNo, storeId, status ("1"
 * awaiting payment, "2" paid), amount (yuan), payment}. Paying itself happens in the SDK stand-ins;
 * the app reports the outcome to PayCallBack, which is kept in "payCallBacks".
 */
public class PayArea {

	static void register(StubServer server) {
		final Store store = server.store;
		// What the payment SDKs need for one of the caller's orders, in the requested payment.
		server.route("/PayServer/Pay/GainPayInfo", request -> {
			JSONObject order = ownOrder(store, request, request.get("orderNo"));
			if (order == null) {
				return StubServer.fail("1002", "订单不存在");
			}
			order.put("payment", Integer.parseInt(request.get("payment")));
			return StubServer.ok(payInfo(server, order));
		});
		// Records the outcome the app reports; trade_status "1" marks the order paid.
		server.route("/PayServer/Pay/PayCallBack", request -> {
			JSONObject order = ownOrder(store, request, request.get("payOrdeNo"));
			if (order == null) {
				return StubServer.fail("1002", "订单不存在");
			}
			JSONObject record = new JSONObject(true);
			record.putAll(request.form);
			record.remove("token");
			store.list("payCallBacks").add(record);
			if ("1".equals(request.get("trade_status"))) {
				order.put("status", "2");
				order.put("paymentTime", request.get("paymentDate"));
			}
			return StubServer.ok(null);
		});
	}

	/** What the payment SDKs need for an order, in its payment (CommitOrder answers it too). */
	static JSONObject payInfo(StubServer server, JSONObject order) {
		int payment = order.getIntValue("payment");
		String orderNo = order.getString("orderNo");
		JSONObject data = new JSONObject(true);
		data.put("payOrdeNo", orderNo);
		data.put("payTitle", "微店订单" + orderNo);
		// what the shopping cards paid is not due any more
		data.put("payAmount", Math.round((order.getDoubleValue("amount") - order.getDoubleValue("cardPaid")) * 100));
		data.put("payReamrk", "订单" + orderNo + "，共" + order.getString("amount") + "元");
		data.put("tn", payment == 97 ? "tn=" + orderNo + order.getString("id") : "");
		data.put("backUrl", server.url() + "/PayServer/Pay/PayCallBack");
		data.put("frontUrl", "");
		data.put("payment", payment);
		// paid (by cards, points or a reported payment); cash on delivery waits for shipping unpaid
		data.put("status", order.getString("paymentTime") != null ? "3003" : "0");
		return data;
	}

	/** The order with that number if it belongs to the caller's store. */
	private static JSONObject ownOrder(Store store, StubServer.Request request, String orderNo) {
		JSONObject order = store.find("orders", "orderNo", orderNo);
		String storeId = request.storeId();
		return order != null && storeId.equals(order.getString("storeId")) ? order : null;
	}
}
