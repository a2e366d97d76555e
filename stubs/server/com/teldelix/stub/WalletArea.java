package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The wallet's extras: /StoreServer/Store/Bandbankaccount binds the caller's bank card (the
 * wallet's bank fields, which MyProfit shows) when its number passes the Luhn check;
 * MyProfitDetails lists a month's rebates, one per paid sale; /FinancialServer/Financial/
 * GrainFinanceProduct answers the products on sale ("financeProducts": borrowId, borrowTitle,
 * annualRate, status "1" on sale), GrainInvest the caller's investments ("investments": storeId,
 * borrowId, amount, time); GainFinanceIndex with a borrowId answers the product's buy page, served
 * at /finance/<borrowId>.html.
 */
public class WalletArea {

	static void register(StubServer server) {
		final Store store = server.store;
		server.route("/StoreServer/Store/Bandbankaccount", request -> {
			String number = request.get("bankaccount");
			if (request.get("realname").trim().isEmpty() || !luhn(number)) {
				return StubServer.fail("1004", "银行卡号无效");
			}
			JSONObject wallet = store.find("wallets", "storeId", request.storeId());
			if (wallet == null) {
				wallet = new JSONObject(true).fluentPut("storeId", request.storeId()).fluentPut("taskRebate", 0)
						.fluentPut("isidentity", "0").fluentPut("isalipay", "0");
				store.list("wallets").add(wallet);
			}
			wallet.put("masterName", request.get("realname"));
			wallet.put("bankaccount", number);
			wallet.put("bankname", request.get("bankname"));
			wallet.put("bank_province", request.get("province"));
			wallet.put("bank_city", request.get("city"));
			wallet.put("bank_area", request.get("area"));
			wallet.put("isbank", "4");
			return StubServer.envelope("1000", "绑定成功", null);
		});
		// A month's (yyyy-MM, or all) rebates of the caller's paid sales, newest first, by page.
		server.route("/StoreServer/Store/MyProfitDetails", request -> {
			JSONArray rows = new JSONArray();
			for (List<JSONObject> month : ReportArea.byPrefix(ReportArea.soldOrders(store, request.storeId()), "created", 7).values()) {
				for (JSONObject order : month) {
					if (order.getString("created").startsWith(request.get("month"))) {
						JSONObject customer = store.find("customers", "id", order.get("customer"));
						rows.add(new JSONObject(true).fluentPut("type", "1").fluentPut("desc", customer == null ? "" : customer.getString("consignee"))
								.fluentPut("orderNum", order.getString("orderNo")).fluentPut("money", ReportArea.money(order.getBigDecimal("rebate")))
								.fluentPut("time", order.getString("created")));
					}
				}
			}
			int size = Integer.parseInt(request.get("pagesize")), from = (Integer.parseInt(request.get("pageindex")) - 1) * size;
			if (from >= rows.size()) {
				return StubServer.fail("1002", from == 0 ? "暂无收益明细" : "没有更多了");
			}
			return StubServer.ok(new JSONArray(rows.subList(from, Math.min(from + size, rows.size())))).fluentPut("TotalCount", rows.size());
		});
		server.route("/FinancialServer/Financial/GrainFinanceProduct", request -> {
			return StubServer.ok(store.select("financeProducts", "status", "1"));
		});
		// A product's buy page: its title and annual rate.
		server.page("/finance/", ".html", (name, request) -> {
			JSONObject product = store.find("financeProducts", "borrowId", name);
			return product == null ? null : StubServer.html(product.getString("borrowTitle"),
					Arrays.asList("年化收益率" + product.getString("annualRate") + "%"));
		});
		server.route("/FinancialServer/Financial/GrainInvest", request -> {
			JSONArray list = new JSONArray();
			for (JSONObject investment : store.select("investments", "storeId", request.storeId())) {
				JSONObject product = store.find("financeProducts", "borrowId", investment.getString("borrowId"));
				list.add(new JSONObject(true).fluentPut("borrowTitle", product.getString("borrowTitle"))
						.fluentPut("annualRate", product.getString("annualRate")).fluentPut("amount", investment.getString("amount"))
						.fluentPut("time", investment.getString("time")));
			}
			return list.isEmpty() ? StubServer.fail("1002", "暂无投资记录") : StubServer.ok(list);
		});
	}

	/** The buy page of a product on sale (GainFinanceIndex with a borrowId), or the refusal. */
	static JSONObject buyPage(StubServer server, String borrowId) {
		JSONObject product = server.store.find("financeProducts", "borrowId", borrowId);
		if (product == null || !"1".equals(product.getString("status"))) {
			return StubServer.fail("1002", "产品不存在或已售罄");
		}
		return StubServer.ok(server.url() + "/finance/" + borrowId + ".html");
	}

	/** Whether the digits end in their Luhn check digit. */
	static boolean luhn(String number) {
		if (!number.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = number.length() - 1, j = 0; i >= 0; i--, j++) {
			int k = (number.charAt(i) - '0') * (j % 2 == 1 ? 2 : 1);
			sum += k > 9 ? k - 9 : k;
		}
		return sum % 10 == 0;
	}
}
