package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A store's profit and balance (/StoreServer/Store/MyProfit, /FinanceServer/Finance/*): the
 * rebates of its paid sales plus its task rebate ("wallets": storeId, taskRebate, the real-name
 * and account state isidentity / isbank / isalipay, bank fields), less what it withdrew
 * ("withdrawals": storeId, amount, time). Rebates of orders not yet received are locked.
 */
public class FinanceArea {
	/** The bound account as MyProfit shows it. */
	private static final String[] BANK_FIELDS = { "bankaccount", "bankname", "masterName", "bank_province", "bank_city", "bank_area" };

	static void register(StubServer server) {
		final Store store = server.store;
		server.route("/StoreServer/Store/MyProfit", request -> {
			String storeId = request.storeId();
			JSONObject wallet = wallet(store, storeId);
			List<JSONObject> sold = ReportArea.soldOrders(store, storeId);
			JSONArray summary = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> month : ReportArea.byPrefix(sold, "created", 7).entrySet()) {
				summary.add(new JSONObject(true).fluentPut("month", month.getKey())
						.fluentPut("profit", ReportArea.money(ReportArea.sum(month.getValue(), "rebate"))));
			}
			JSONObject data = new JSONObject(true);
			data.put("profit", ReportArea.money(profit(store, storeId)));
			data.put("salesTotalRebate", ReportArea.money(ReportArea.sum(sold, "rebate")));
			data.put("taskTotalRebate", ReportArea.money(wallet.getBigDecimal("taskRebate")));
			data.put("monthSummary", summary);
			for (String field : BANK_FIELDS) {
				data.put(field, wallet.getString(field));
			}
			return StubServer.ok(data);
		});
		// The balances of the store given as guid.
		server.route("/FinanceServer/Finance/GetAcountByGuid", request -> {
			String storeId = request.get("guid");
			JSONObject data = new JSONObject(true);
			data.put("Disable_Money", ReportArea.money(locked(store, storeId)));
			data.put("Available_Money", ReportArea.money(available(store, storeId)));
			data.put("Already_Money", ReportArea.money(withdrawn(store, storeId)));
			return StubServer.ok(data);
		});
		// Needs a passed real-name check and a bound bank card or Alipay account, and enough balance.
		server.route("/FinanceServer/Finance/WithdrawaBalance", request -> {
			String storeId = request.storeId();
			JSONObject wallet = wallet(store, storeId);
			if (!"2".equals(wallet.getString("isidentity"))
					|| !("4".equals(wallet.getString("isbank")) || "1".equals(wallet.getString("isalipay")))) {
				return StubServer.fail("3001", "实名认证通过并绑定提现账户后才能提现");
			}
			BigDecimal amount;
			try {
				amount = new BigDecimal(request.get("amount"));
			} catch (NumberFormatException e) {
				return StubServer.fail("1001", "请输入提现金额");
			}
			if (amount.signum() <= 0) {
				return StubServer.fail("1001", "请输入提现金额");
			}
			if (amount.compareTo(available(store, storeId)) > 0) {
				return StubServer.fail("3002", "提现金额不能大于可用余额");
			}
			JSONObject withdrawal = new JSONObject(true);
			withdrawal.put("id", store.nextId("withdrawals"));
			withdrawal.put("storeId", storeId);
			withdrawal.put("amount", amount);
			withdrawal.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			store.list("withdrawals").add(withdrawal);
			return StubServer.ok(null).fluentPut("Message", "提现申请已提交，提现金额￥" + ReportArea.money(amount));
		});
	}

	/** The store's wallet, created empty when it has none. */
	static JSONObject wallet(Store store, String storeId) {
		JSONObject wallet = store.find("wallets", "storeId", storeId);
		if (wallet == null) {
			wallet = new JSONObject(true).fluentPut("storeId", storeId).fluentPut("taskRebate", 0)
					.fluentPut("isidentity", "0").fluentPut("isbank", "0").fluentPut("isalipay", "0");
			for (String field : BANK_FIELDS) {
				wallet.put(field, "");
			}
			store.list("wallets").add(wallet);
		}
		return wallet;
	}

	/** All rebates of the paid sales plus the task rebate. */
	private static BigDecimal profit(Store store, String storeId) {
		return ReportArea.sum(ReportArea.soldOrders(store, storeId), "rebate").add(wallet(store, storeId).getBigDecimal("taskRebate"));
	}

	/** Rebates of orders still awaiting shipment or receipt. */
	private static BigDecimal locked(Store store, String storeId) {
		List<JSONObject> open = new ArrayList<JSONObject>();
		for (JSONObject order : ReportArea.soldOrders(store, storeId)) {
			if (!"4".equals(order.getString("status"))) {
				open.add(order);
			}
		}
		return ReportArea.sum(open, "rebate");
	}

	private static BigDecimal withdrawn(Store store, String storeId) {
		return ReportArea.sum(store.select("withdrawals", "storeId", storeId), "amount");
	}

	private static BigDecimal available(Store store, String storeId) {
		return profit(store, storeId).subtract(locked(store, storeId)).subtract(withdrawn(store, storeId));
	}
}
