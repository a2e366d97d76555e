package com.teldelix.stub;

import com.alibaba.fastjson.JSONObject;

/**
 * The wallet's extras: /StoreServer/Store/Bandbankaccount binds the caller's bank card (the
 * wallet's bank fields, which MyProfit shows) when its number passes the Luhn check.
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
