package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * /ReportServer/Report/*: a store's sales figures per day and the stores' sales ranking, all
 * counted from the orders ("orders": id, orderNo, storeId, status, amount, rebate, created,
 * customer) and the visits ("visits": storeId, time) of the store.
 */
public class ReportArea {

	static void register(final StubServer server) {
		final Store store = server.store;
		// Orders and turnover share one reply: per day, the number of orders sold and their amount.
		StubServer.Route daily = request -> {
			Map<String, List<JSONObject>> days = byDay(soldOrders(store, request.storeId()), "created");
			JSONArray list = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> day : days.entrySet()) {
				JSONObject item = new JSONObject(true);
				item.put("day", day.getKey());
				item.put("orders", day.getValue().size());
				item.put("amount", sum(day.getValue(), "amount"));
				list.add(item);
			}
			return StubServer.ok(new JSONObject().fluentPut("orderList", list));
		};
		server.route("/ReportServer/Report/GainDailyOrder", daily);
		server.route("/ReportServer/Report/GainDailyTurnover", daily);
		server.route("/ReportServer/Report/GainDailyVisit", request -> {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> day : byDay(store.select("visits", "storeId", request.storeId()), "time").entrySet()) {
				JSONObject item = new JSONObject(true);
				item.put("clickdate", day.getKey().replace('-', '/'));
				item.put("clicks", day.getValue().size());
				list.add(item);
			}
			return StubServer.ok(new JSONObject().fluentPut("dayvisits", list));
		});
		// Every store (the accounts' and the resellers') ranked by what it sold on countdate.
		server.route("/ReportServer/Report/GainSalesOrder", request -> {
			String countdate = request.get("countdate");
			List<JSONObject> ranking = new ArrayList<JSONObject>();
			for (Map.Entry<String, String> shop : storeNames(store).entrySet()) {
				List<JSONObject> sold = byDay(soldOrders(store, shop.getKey()), "created").get(countdate);
				JSONObject item = new JSONObject(true);
				item.put("storeId", shop.getKey());
				item.put("storeName", shop.getValue());
				item.put("sales", sold == null ? 0 : sold.size());
				item.put("moneyCount", money(sold == null ? BigDecimal.ZERO : sum(sold, "amount")));
				item.put("storeurl", server.url() + "/shop/" + shop.getKey() + ".html");
				ranking.add(item);
			}
			ranking.sort(Comparator.comparing((JSONObject item) -> new BigDecimal(item.getString("moneyCount"))).reversed());
			JSONArray list = new JSONArray();
			int beaten = 0;
			BigDecimal mine = BigDecimal.ZERO;
			for (JSONObject item : ranking) {
				if (item.getString("storeId").equals(request.storeId())) {
					mine = new BigDecimal(item.getString("moneyCount"));
				}
			}
			for (JSONObject item : ranking) {
				beaten += new BigDecimal(item.getString("moneyCount")).compareTo(mine) < 0 ? 1 : 0;
				item.put("salesorder", list.size() + 1);
				list.add(item);
			}
			JSONObject reply = StubServer.ok(new JSONObject().fluentPut("countOrderList", list));
			reply.put("myorderrate", String.format("%.1f%%", 100.0 * beaten / ranking.size()));
			reply.put("totalgem", request.account.getJSONObject("store").getString("totalgem"));
			return reply;
		});
	}

	/**
	 * The store's sales that are paid: orders with a customer awaiting shipment (2), receipt (3)
	 * or review (4); the store's own purchases have none.
	 */
	static List<JSONObject> soldOrders(Store store, String storeId) {
		List<JSONObject> sold = new ArrayList<JSONObject>();
		for (JSONObject order : store.select("orders", "storeId", storeId)) {
			if ("234".contains(order.getString("status")) && order.containsKey("customer")) {
				sold.add(order);
			}
		}
		return sold;
	}

	/** The items grouped by the yyyy-MM-dd day of their time field, newest day first. */
	static Map<String, List<JSONObject>> byDay(List<JSONObject> items, String field) {
		return byPrefix(items, field, 10);
	}

	/** The items grouped by the first characters of a field (e.g. 7 for yyyy-MM), newest first. */
	static Map<String, List<JSONObject>> byPrefix(List<JSONObject> items, String field, int length) {
		Map<String, List<JSONObject>> groups = new TreeMap<String, List<JSONObject>>(Comparator.reverseOrder());
		for (JSONObject item : items) {
			groups.computeIfAbsent(item.getString(field).substring(0, length), key -> new ArrayList<JSONObject>()).add(item);
		}
		return groups;
	}

	static BigDecimal sum(List<JSONObject> items, String field) {
		BigDecimal total = BigDecimal.ZERO;
		for (JSONObject item : items) {
			BigDecimal value = item.getBigDecimal(field);
			total = total.add(value == null ? BigDecimal.ZERO : value);
		}
		return total;
	}

	static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Store id to name, for the accounts' stores and the resellers. */
	static Map<String, String> storeNames(Store store) {
		Map<String, String> names = new TreeMap<String, String>();
		for (Object account : store.list("accounts")) {
			JSONObject shop = ((JSONObject) account).getJSONObject("store");
			names.put(shop.getString("id"), shop.getString("storeName"));
		}
		for (Object reseller : store.list("resellers")) {
			names.put(((JSONObject) reseller).getString("storeId"), ((JSONObject) reseller).getString("StoreName"));
		}
		return names;
	}
}
