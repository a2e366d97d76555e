package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * /StoreServer/Store/* of customers and distributors: a store's customers ("customers": id,
 * storeId, consignee, phoneNumber, deliveryAddress, buyerRemark, CustLevel) with what they bought,
 * and the stores that resell for it ("resellers": storeId, parentStoreId, RewardLevel, StoreName,
 * StoreLogo, Phone, created) with what they sold.
 */
public class CustomerArea {

	static void register(final StubServer server) {
		final Store store = server.store;
		// A page of the caller's customers, with their number in TotalCount.
		server.route("/StoreServer/Store/GainCustomerList", request -> {
			List<JSONObject> customers = customers(store, request, "");
			int size = Integer.parseInt(request.get("pagesize"));
			int from = Math.min((Integer.parseInt(request.get("pageindex")) - 1) * size, customers.size());
			JSONObject reply = StubServer.ok(customers.subList(from, Math.min(from + size, customers.size())));
			reply.put("TotalCount", customers.size());
			return reply;
		});
		// The caller's customers whose name or phone number holds the text.
		server.route("/StoreServer/Store/SearchCustomerList", request -> {
			if (request.get("name").trim().isEmpty()) {
				return StubServer.fail("1003", "请输入客户姓名或手机号");
			}
			return StubServer.ok(customers(store, request, request.get("name").trim()));
		});
		server.route("/StoreServer/Store/SaveCustomerLevel", request -> {
			JSONObject customer = customer(store, request);
			if (customer == null) {
				return StubServer.fail("1004", "客户不存在");
			}
			if (!"5".equals(request.get("custlevel")) && !"2".equals(request.get("custlevel")) && !"1".equals(request.get("custlevel"))) {
				return StubServer.fail("1001", "客户等级有误");
			}
			customer.put("CustLevel", request.get("custlevel"));
			return StubServer.ok(null);
		});
		// One customer with the number and the amount of the orders they paid at the store.
		server.route("/StoreServer/Store/GainCustomer", request -> {
			JSONObject customer = customer(store, request);
			if (customer == null) {
				return StubServer.fail("1004", "客户不存在");
			}
			List<JSONObject> bought = Store.select(ReportArea.soldOrders(store, request.storeId()), "customer", customer.getString("id"));
			JSONObject data = (JSONObject) customer.clone();
			data.put("totalBuyAmount", String.valueOf(bought.size()));
			data.put("totalBuyMoney", ReportArea.money(ReportArea.sum(bought, "amount")));
			return StubServer.ok(data);
		});
		// The caller's resellers, each with the orders it sold and the rebate they earned.
		server.route("/StoreServer/Store/GetResellerNew", request -> {
			JSONObject shop = request.account.getJSONObject("store");
			JSONArray list = new JSONArray();
			int newToday = 0;
			BigDecimal amount = BigDecimal.ZERO, rebate = BigDecimal.ZERO;
			for (JSONObject reseller : store.select("resellers", "parentStoreId", shop.getString("id"))) {
				List<JSONObject> sold = ReportArea.soldOrders(store, reseller.getString("storeId"));
				JSONObject row = new JSONObject(true);
				row.put("RewardLevel", reseller.getString("RewardLevel"));
				row.put("StoreLogo", server.url() + "/" + reseller.getString("StoreLogo"));
				row.put("StoreName", reseller.getString("StoreName"));
				row.put("Phone", reseller.getString("Phone"));
				row.put("Sales", String.valueOf(sold.size()));
				row.put("SalesAmount", ReportArea.money(ReportArea.sum(sold, "amount")));
				row.put("RebateAmount", ReportArea.money(ReportArea.sum(sold, "rebate")));
				list.add(row);
				newToday += reseller.getString("created").startsWith(ReportArea.today()) ? 1 : 0;
				amount = amount.add(ReportArea.sum(sold, "amount"));
				rebate = rebate.add(ReportArea.sum(sold, "rebate"));
			}
			JSONObject data = new JSONObject(true);
			data.put("StoreName", shop.getString("storeName"));
			data.put("StoreLogo", server.url() + "/" + shop.getString("storeLogo"));
			data.put("NewAddResellerCount", String.valueOf(newToday));
			data.put("ResellerCount", String.valueOf(list.size()));
			data.put("TotalAmount", ReportArea.money(amount));
			data.put("TotalRebateAmount", ReportArea.money(rebate));
			data.put("ResellerList", list);
			return StubServer.ok(data);
		});
	}

	/** The caller's customers whose name or phone number holds the text (all for ""). */
	private static List<JSONObject> customers(Store store, StubServer.Request request, String text) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject customer : store.select("customers", "storeId", request.storeId())) {
			if (customer.getString("consignee").contains(text) || customer.getString("phoneNumber").contains(text)) {
				found.add(customer);
			}
		}
		return found;
	}

	/** The caller's customer named by the customerid field, or null. */
	private static JSONObject customer(Store store, StubServer.Request request) {
		JSONObject customer = store.find("customers", "id", request.get("customerid"));
		return customer != null && request.storeId().equals(customer.getString("storeId")) ? customer : null;
	}
}
