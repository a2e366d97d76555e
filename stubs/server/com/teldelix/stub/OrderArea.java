package com.teldelix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * /OrderServer/Order/CommitOrder (and CommitOrderV4, the same), SearchOrderByPhone and
 * /StoreServer/Store/SetUserIntegral, GainTodayIntegral: an order (the shape of the seeded orders,
 * plus its products, address and message; the buyer is the caller's own store, so it has no
 * customer) is made from the posted lines and address (a line with an activityid at that
 * activity's price of the product), takes those lines out of the cart, is paid first by the
 * shopping cards posted as payways (cardPaid; paid at once when they cover it) and waits for the
 * rest in the posted payment.
 */
public class OrderArea {

	static void register(StubServer server) {
		final Store store = server.store;
		StubServer.Route commit = request -> {
			JSONObject posted = JSON.parseObject(request.get("data"));
			JSONArray lines = posted.getJSONArray("orderProduct");
			JSONObject delivery = posted.getJSONObject("deliveryInfo");
			if (lines == null || lines.isEmpty()) {
				return StubServer.fail("1005", "请选择商品");
			}
			for (String field : new String[] {"ReceiveUserName", "ReceiveUserTel", "DeliveryAddress"}) {
				if (delivery == null || delivery.getString(field) == null || delivery.getString(field).trim().isEmpty()) {
					return StubServer.fail("1005", "请选择收货地址");
				}
			}
			BigDecimal amount = BigDecimal.ZERO, rebate = BigDecimal.ZERO;
			for (Object item : lines) {
				JSONObject line = (JSONObject) item;
				JSONObject product = store.find("products", "Id", line.getString("productid"));
				if (product == null || line.getIntValue("quantum") < 1 || line.getIntValue("quantum") > product.getIntValue("Stock")) {
					return StubServer.fail("1004", product == null ? "商品不存在" : product.getString("ProductName") + "库存不足");
				}
				// a line of a flash sale or promotion is priced from that activity's goods
				JSONObject activity = store.find("activities", "id", line.getString("activityid"));
				if (activity != null) {
					for (JSONObject goods : Store.select(activity.getJSONArray("goods"), "productId", line.getString("productid"))) {
						line.put("unitprice", goods.getString("price"));
					}
				}
				amount = amount.add(new BigDecimal(line.getString("unitprice")).multiply(new BigDecimal(line.getIntValue("quantum"))));
				// bought through a shop (storeid not "0"), the shop earns the product's rebate
				if (!"0".equals(line.getString("storeid"))) {
					rebate = rebate.add(new BigDecimal(product.getString("Rebates")).multiply(new BigDecimal(line.getIntValue("quantum"))));
				}
			}
			String[] refused = new String[1];
			JSONArray cards = CardArea.payways(store, request, posted.getJSONArray("payways"), refused);
			if (cards == null) {
				return StubServer.fail("1007", refused[0]);
			}
			String owner = request.storeId();
			JSONObject order = new JSONObject(true);
			order.put("id", store.nextId("orders"));
			order.put("orderNo", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", order.getIntValue("id")));
			order.put("storeId", owner);
			order.put("amount", amount.doubleValue());
			order.put("rebate", rebate.doubleValue());
			order.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			int payment = posted.getIntValue("payment");
			order.put("payment", payment);
			// cash on delivery waits for shipping at once
			order.put("status", payment == 100 ? "2" : "1");
			order.put("cardPaid", CardArea.pay(cards, amount).doubleValue());
			if (order.getDoubleValue("cardPaid") > 0 && order.getDoubleValue("cardPaid") == amount.doubleValue()) {
				order.put("status", "2");
				order.put("paymentTime", order.getString("created"));
			}
			order.put("leaveMessage", posted.getString("leaveMessage"));
			order.put("deliveryInfo", delivery);
			JSONArray products = new JSONArray();
			for (Object item : lines) {
				JSONObject line = (JSONObject) item;
				JSONObject product = store.find("products", "Id", line.getString("productid"));
				product.put("Stock", String.valueOf(product.getIntValue("Stock") - line.getIntValue("quantum")));
				product.put("Sales", String.valueOf(product.getIntValue("Sales") + line.getIntValue("quantum")));
				products.add(new JSONObject(true).fluentPut("productid", line.getString("productid"))
						.fluentPut("productName", product.getString("ProductName")).fluentPut("skuid", line.getString("skuid"))
						.fluentPut("storeid", line.getString("storeid")).fluentPut("unitprice", line.getString("unitprice"))
						.fluentPut("quantum", line.getIntValue("quantum")));
				JSONObject cartLine = CartArea.line(store, request, line.getString("productid"), line.getString("skuid"), line.getString("storeid"));
				if (cartLine != null) {
					CartArea.remove(store, request, cartLine.getString("id"));
				}
			}
			order.put("products", products);
			store.list("orders").add(order);
			return StubServer.envelope("1000", "订单提交成功", PayArea.payInfo(server, order));
		};
		server.route("/OrderServer/Order/CommitOrder", commit);
		server.route("/OrderServer/Order/CommitOrderV4", commit);
		// A visitor's order lines, by the phone the orders go to, once the SMS code sent to it is right.
		server.open("/OrderServer/Order/SearchOrderByPhone", request -> {
			String phone = request.get("phone");
			if (!SmsArea.codeOk(store, phone, request.get("vericode"))) {
				return StubServer.fail("1002", "验证码错误");
			}
			JSONArray lines = new JSONArray();
			for (int i = store.list("orders").size() - 1; i >= 0; i--) {
				JSONObject order = store.list("orders").getJSONObject(i);
				JSONObject delivery = order.getJSONObject("deliveryInfo");
				if (delivery == null || !phone.equals(delivery.getString("ReceiveUserTel")) || order.getJSONArray("products") == null) {
					continue;
				}
				for (Object item : order.getJSONArray("products")) {
					JSONObject line = (JSONObject) item;
					JSONObject product = store.find("products", "Id", line.getString("productid"));
					lines.add(new JSONObject(true).fluentPut("orderNo", order.getString("orderNo")).fluentPut("status", order.getString("status"))
							.fluentPut("product", line.getString("productName")).fluentPut("quantity", line.getIntValue("quantum"))
							.fluentPut("productPrice", line.getString("unitprice"))
							.fluentPut("productImage", product == null ? "" : product.getJSONArray("Images").getString(0)));
				}
			}
			int size = Integer.parseInt(request.get("pagesize")), from = (Integer.parseInt(request.get("pageindex")) - 1) * size;
			JSONObject reply = StubServer.ok(new JSONArray(lines.subList(Math.min(from, lines.size()), Math.min(from + size, lines.size()))));
			reply.put("TotalCount", lines.size());
			return reply;
		});
		// The caller's points: gained (on orders paid with points and by signing in) and spent today, and in all.
		server.route("/StoreServer/Store/GainTodayIntegral", request -> {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			int in = 0, out = 0;
			for (JSONObject order : store.select("orders", "storeId", request.storeId())) {
				if (order.getString("paymentTime") != null && order.getString("paymentTime").startsWith(today)) {
					in += order.getIntValue("integralGained");
					out += order.getIntValue("integralUsed");
				}
			}
			JSONObject sign = SignArea.today(store, request.storeId());
			in += sign == null ? 0 : sign.getIntValue("points");
			return StubServer.ok(in + "|" + out + "|" + points(store, request.storeId()).getIntValue("points"));
		});
		// Pays the caller's unpaid order with points, and credits the points the goods earn.
		server.route("/StoreServer/Store/SetUserIntegral", request -> {
			JSONObject order = store.find("orders", "orderNo", request.get("orderNo"));
			if (order == null || !order.getString("storeId").equals(request.storeId()) || !"1".equals(order.getString("status"))) {
				return StubServer.fail("1002", "订单不存在或已支付");
			}
			JSONObject points = points(store, order.getString("storeId"));
			int cost = BigDecimal.valueOf(order.getDoubleValue("amount")).subtract(BigDecimal.valueOf(order.getDoubleValue("cardPaid"))).movePointRight(2).intValue();
			if (points.getIntValue("points") < cost) {
				return StubServer.fail("1006", "积分不足");
			}
			points.put("points", points.getIntValue("points") - cost + Integer.parseInt(request.get("intetral_gain")));
			order.put("status", "2");
			order.put("paymentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			order.put("integralUsed", cost);
			order.put("integralGained", Integer.parseInt(request.get("intetral_gain")));
			return StubServer.envelope("1000", "积分支付成功", null);
		});
	}

	/** The points record of a store, made empty when it has none. */
	static JSONObject points(Store store, String storeId) {
		JSONObject points = store.find("points", "storeid", storeId);
		if (points == null) {
			points = new JSONObject(true).fluentPut("storeid", storeId).fluentPut("points", 0);
			store.list("points").add(points);
		}
		return points;
	}
}
