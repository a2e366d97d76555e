package com.teldelix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The caller's orders after they are made: its purchases (orders of its store with no customer:
 * the store itself bought them) and its sales (orders of its store with a customer), listed by
 * status, one in detail, closing, reminding shipping, confirming receipt, after-sale, the delivery
 * of the shipped purchases, and the appraisal of a bought product (a product comment). Status: "1"
 * unpaid, "2" paid and awaiting shipping, "3" shipped, "4" received, "5" after-sale. An order's page
 * is at /order/<orderNo>.html.
 */
public class MyOrderArea {
	private static final String[] STATUS_NAMES = {"", "待付款", "待发货", "待收货", "交易成功", "退款/售后"};
	/** The order status of each tab of my sales (GainBuyerOrder's orderStatus 1-4). */
	private static final String[] SALE_STATUS = {"", "1", "2", "3", "5"};

	static void register(StubServer server) {
		final Store store = server.store;
		server.route("/OrderServer/Order/GainOrderList", request -> page(server, orders(store, request, false,
				request.get("orderStatus")), request));
		server.route("/OrderServer/Order/GainBuyerOrder", request -> {
			int tab = request.get("orderStatus").matches("[1-4]") ? Integer.parseInt(request.get("orderStatus")) : 0;
			return page(server, orders(store, request, true, SALE_STATUS[tab]), request);
		});
		server.route("/OrderServer/Order/GainOrder", request -> {
			JSONObject order = own(store, request, request.get("orderNo"));
			return order == null ? StubServer.fail("1002", "订单不存在") : StubServer.ok(detail(server, store, order));
		});
		// An order's page: its number, status and lines.
		server.page("/order/", ".html", (name, request) -> {
			JSONObject order = store.find("orders", "orderNo", name);
			if (order == null || !order.containsKey("products")) {
				return null;
			}
			List<String> lines = new ArrayList<String>();
			lines.add(STATUS_NAMES[order.getIntValue("status")]);
			for (Object item : order.getJSONArray("products")) {
				JSONObject line = (JSONObject) item;
				lines.add(store.find("products", "Id", line.getString("productid")).getString("ProductName") + " ￥"
						+ line.getString("unitprice") + " ×" + line.getString("quantum"));
			}
			return StubServer.html("订单号：" + order.getString("orderNo"), lines);
		});
		// Closing drops an unpaid purchase.
		server.route("/OrderServer/Order/CloseOrder", request -> {
			JSONObject order = purchase(store, request, request.get("orderno"), "1");
			if (order == null) {
				return StubServer.fail("1002", "只能取消待付款的订单");
			}
			store.list("orders").remove(order);
			return StubServer.envelope("1000", "订单已取消", null);
		});
		// Reminds the brand to ship an order (bought or sold) that awaits shipping; counts reminders.
		server.route("/OrderServer/OrderFlow/Expedite", request -> {
			JSONObject order = own(store, request, request.get("suborderno"));
			if (order == null || !"2".equals(order.getString("status"))) {
				return StubServer.fail("1002", "只有待发货的订单可以催发货");
			}
			order.put("expedited", order.getIntValue("expedited") + 1);
			return StubServer.envelope("1000", "已提醒发货", null);
		});
		server.route("/OrderServer/OrderFlow/ConfirmReceipt", request -> {
			JSONObject order = purchase(store, request, request.get("suborderno"), "3");
			if (order == null) {
				return StubServer.fail("1002", "只有待收货的订单可以确认收货");
			}
			order.put("status", "4");
			return StubServer.envelope("1000", "已确认收货", null);
		});
		// An after-sale request for a paid purchase; the order moves to after-sale.
		server.route("/OrderServer/OrderFlow/ApplyDrawback", request -> {
			JSONObject posted = JSON.parseObject(request.get("data"));
			for (String field : new String[] {"orderno", "mobile", "username", "bankname", "bank_branch", "province",
					"city", "area", "expressno", "drawback_reason"}) {
				if (posted.getString(field) == null || posted.getString(field).trim().isEmpty()) {
					return StubServer.fail("1005", "请填写完整的售后信息");
				}
			}
			JSONObject order = purchase(store, request, posted.getString("orderno"), "234");
			if (order == null) {
				return StubServer.fail("1002", "该订单不能申请售后");
			}
			posted.put("storeId", request.storeId());
			posted.put("time", now("yyyy-MM-dd HH:mm:ss"));
			store.list("drawbacks").add(posted);
			order.put("status", "5");
			return StubServer.envelope("1000", "售后申请已提交", null);
		});
		// The shipped purchases (received ones too) whose order number or product name holds the key.
		server.route("/OrderServer/Order/SearchBuyerOrderExpress", request -> {
			if (!"1".equals(request.get("searchtype"))) {
				return StubServer.fail("1001", "不支持的查询方式");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject order : orders(store, request, false, null)) {
				if ("34".contains(order.getString("status")) && (order.getString("orderNo").contains(request.get("Key"))
						|| names(store, order).contains(request.get("Key")))) {
					found.add(order);
				}
			}
			return page(server, found, request);
		});
		// Appraises a product of a received purchase whose line is not appraised yet.
		server.route("/ProductServer/Comments/AddNewComments", request -> {
			if (request.get("content").trim().isEmpty()) {
				return StubServer.fail("1005", "请填写评价内容");
			}
			JSONObject line = null;
			for (JSONObject order : orders(store, request, false, "4")) {
				for (JSONObject item : Store.select(order.getJSONArray("products"), "productid", request.get("productid"))) {
					if (line == null && !item.getBooleanValue("judged")) {
						line = item;
					}
				}
			}
			if (line == null) {
				return StubServer.fail("1002", "没有待评价的商品");
			}
			line.put("judged", true);
			JSONArray attachments = new JSONArray();
			for (String path : request.get("filelist").split(",")) {
				if (!path.isEmpty()) {
					attachments.add(new JSONObject(true).fluentPut("File_Path", path));
				}
			}
			String username = request.account.getString("username");
			store.list("productComments").add(0, new JSONObject(true).fluentPut("productid", request.get("productid"))
					.fluentPut("expressscore", request.get("expressscore")).fluentPut("qualityscore", request.get("qualityscore"))
					.fluentPut("servicescore", request.get("servicescore")).fluentPut("userPhotoPath", "")
					.fluentPut("username", username.substring(0, 3) + "****" + username.substring(7))
					.fluentPut("userlevelpic", "").fluentPut("content", request.get("content"))
					.fluentPut("addtime", now("yyyy-MM-dd HH:mm")).fluentPut("AttachList", attachments));
			return StubServer.envelope("1000", "评价成功", null);
		});
	}

	/**
	 * The caller's purchases (sales: true, its sales) in one of the statuses (null: any); an order
	 * without product lines (only counted in the sales figures) is not listed.
	 */
	private static List<JSONObject> orders(Store store, StubServer.Request request, boolean sales, String statuses) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject order : store.select("orders", "storeId", request.storeId())) {
			if (order.containsKey("customer") == sales && order.containsKey("products") && (statuses == null || !statuses.isEmpty()
					&& statuses.contains(order.getString("status")))) {
				list.add(order);
			}
		}
		list.sort((a, b) -> b.getString("created").compareTo(a.getString("created")));
		return list;
	}

	/** The caller's order (with lines) of that number, bought or sold, or null. */
	private static JSONObject own(Store store, StubServer.Request request, String orderNo) {
		JSONObject order = store.find("orders", "orderNo", orderNo);
		return order != null && order.getString("storeId").equals(request.storeId()) && order.containsKey("products") ? order : null;
	}

	/** The caller's purchase of that number if it is in one of the statuses, or null. */
	private static JSONObject purchase(Store store, StubServer.Request request, String orderNo, String statuses) {
		JSONObject order = own(store, request, orderNo);
		return order != null && !order.containsKey("customer") && statuses.contains(order.getString("status")) ? order : null;
	}

	/** The page asked for; an empty one says there is no (more) order. */
	private static JSONObject page(StubServer server, List<JSONObject> list, StubServer.Request request) {
		if (!request.get("pageindex").matches("[1-9]\\d*") || !request.get("pagesize").matches("[1-9]\\d*")) {
			return StubServer.fail("1001", "分页参数有误");
		}
		int index = Integer.parseInt(request.get("pageindex"));
		int size = Integer.parseInt(request.get("pagesize"));
		JSONArray rows = new JSONArray();
		for (JSONObject order : list.subList(Math.min(list.size(), (index - 1) * size), Math.min(list.size(), index * size))) {
			rows.add(row(server, server.store, order));
		}
		JSONObject reply = StubServer.envelope("1000", rows.isEmpty() ? (index == 1 ? "暂无订单" : "没有更多订单了") : "成功", rows);
		reply.put("TotalCount", list.size());
		return reply;
	}

	/** An order as a list row: its first product and who receives it. */
	private static JSONObject row(StubServer server, Store store, JSONObject order) {
		JSONObject line = order.getJSONArray("products").getJSONObject(0);
		JSONObject product = store.find("products", "Id", line.getString("productid"));
		JSONObject receiver = receiver(store, order);
		return new JSONObject(true).fluentPut("orderNo", order.getString("orderNo"))
				.fluentPut("product", product.getString("ProductName"))
				.fluentPut("productImage_300_300", server.url() + "/" + product.getJSONArray("Images").getString(0))
				.fluentPut("productPrice", line.getString("unitprice")).fluentPut("quantity", line.getString("quantum"))
				.fluentPut("specs", specs(product, line)).fluentPut("addtime", order.getString("created"))
				.fluentPut("consignee", receiver.getString("consignee")).fluentPut("phoneNumber", receiver.getString("phoneNumber"))
				.fluentPut("deliveryAddress", receiver.getString("deliveryAddress"))
				.fluentPut("orderStatusUrl", server.url() + "/order/" + order.getString("orderNo") + ".html")
				.fluentPut("orderStatusName", STATUS_NAMES[order.getIntValue("status")]);
	}

	/** An order in detail; each product line says whether it can be appraised, shown off or returned. */
	private static JSONObject detail(StubServer server, Store store, JSONObject order) {
		String status = order.getString("status");
		boolean bought = !order.containsKey("customer");
		JSONObject receiver = receiver(store, order);
		JSONArray lines = new JSONArray();
		for (Object item : order.getJSONArray("products")) {
			JSONObject line = (JSONObject) item;
			JSONObject product = store.find("products", "Id", line.getString("productid"));
			String image = server.url() + "/" + product.getJSONArray("Images").getString(0);
			lines.add(new JSONObject(true).fluentPut("id", line.getString("productid")).fluentPut("orderNo", order.getString("orderNo"))
					.fluentPut("phoneNumber", receiver.getString("phoneNumber"))
					.fluentPut("isCanJudge", bought && "4".equals(status) && !line.getBooleanValue("judged") ? 1 : 0)
					.fluentPut("isCanShow", bought && "4".equals(status) ? 1 : 0)
					.fluentPut("isCanDrawback", bought && "234".contains(status) ? 1 : 0)
					.fluentPut("productName", product.getString("ProductName")).fluentPut("productPrice", line.getString("unitprice"))
					.fluentPut("specs", specs(product, line)).fluentPut("quantity", line.getString("quantum"))
					.fluentPut("ordersOffers", "").fluentPut("productImage_300_300", image).fluentPut("productImage", image)
					.fluentPut("previewUrl", server.url() + "/productdetails.html?pid=" + line.getString("productid")));
		}
		return new JSONObject(true).fluentPut("orderStatusName", STATUS_NAMES[Integer.parseInt(status)])
				.fluentPut("orderNo", order.getString("orderNo")).fluentPut("orderedTime", order.getString("created"))
				.fluentPut("paymentTime", order.containsKey("paymentTime") ? order.getString("paymentTime") : "")
				.fluentPut("totalPrice", order.getString("amount"))
				.fluentPut("card_purchase_amount", order.getDoubleValue("cardPaid") > 0 ? ReportArea.money(order.getBigDecimal("cardPaid")) : "")
				.fluentPut("profit", order.getString("rebate"))
				.fluentPut("customer", new JSONObject(true).fluentPut("buyerRemark", receiver.getString("buyerRemark"))
						.fluentPut("consignee", receiver.getString("consignee"))
						.fluentPut("deliveryAddress", receiver.getString("deliveryAddress")))
				.fluentPut("productList", lines);
	}

	/** Who receives the order: the customer of a sale, the delivery address of a purchase. */
	private static JSONObject receiver(Store store, JSONObject order) {
		if (order.containsKey("customer")) {
			return store.find("customers", "id", order.getIntValue("customer"));
		}
		JSONObject delivery = order.getJSONObject("deliveryInfo");
		return new JSONObject(true).fluentPut("consignee", delivery.getString("ReceiveUserName"))
				.fluentPut("phoneNumber", delivery.getString("ReceiveUserTel"))
				.fluentPut("deliveryAddress", delivery.getString("DeliveryAddress"))
				.fluentPut("buyerRemark", order.getString("leaveMessage") == null ? "" : order.getString("leaveMessage"));
	}

	/** The colour of the line's spec, "" without one. */
	private static String specs(JSONObject product, JSONObject line) {
		JSONObject sku = Store.select(product.getJSONArray("Skus"), "skuid", line.getString("skuid")).stream().findFirst().orElse(null);
		return sku == null ? "" : sku.getString("color_title");
	}

	/** The names of the order's products. */
	private static String names(Store store, JSONObject order) {
		StringBuilder names = new StringBuilder();
		for (Object item : order.getJSONArray("products")) {
			names.append(store.find("products", "Id", ((JSONObject) item).getString("productid")).getString("ProductName")).append('|');
		}
		return names.toString();
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
