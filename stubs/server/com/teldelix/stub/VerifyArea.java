package com.teldelix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * /FinanceServer/Finance/GainFinanceIndex and /FinanceServer/Verify/*: the caller's real-name check
 * ("realNames"), bank card ("bankCards") and Alipay account ("alipays"), and the wallet states they
 * set, which the withdrawal checks. What is sent is reviewed at once: a real name passes ("2") with
 * a valid ID number check digit and both uploaded photos, else fails ("3"); a card passes ("4") with
 * a valid card number (Luhn), else fails ("3").
 */
public class VerifyArea {
	private static final String[] CARD_FIELDS = {"accountholder", "bankType", "bankCardcode", "bankName", "bankSubbranch",
			"province", "city", "area"};

	static void register(StubServer server) {
		final Store store = server.store;
		server.route("/FinanceServer/Finance/GainFinanceIndex", request -> {
			if (!request.get("borrowId").isEmpty()) {
				return WalletArea.buyPage(server, request.get("borrowId"));
			}
			JSONObject wallet = FinanceArea.wallet(store, request.storeId());
			return StubServer.ok(new JSONObject(true).fluentPut("isbank", wallet.getString("isbank"))
					.fluentPut("isalipay", wallet.getString("isalipay")).fluentPut("isidentity", wallet.getString("isidentity")));
		});

		// The last real-name data sent, the photos as full addresses; none answers no Data.
		server.route("/FinanceServer/Verify/GainRealNameAuthentication", request -> {
			JSONObject sent = store.find("realNames", "storeId", request.storeId());
			if (sent == null) {
				return StubServer.ok(null);
			}
			JSONObject data = (JSONObject) sent.clone();
			data.put("idCorrectsidePicture", server.url() + sent.getString("idCorrectsidePicture"));
			data.put("idOppositePicture", server.url() + sent.getString("idOppositePicture"));
			return StubServer.ok(data);
		});
		server.route("/FinanceServer/Verify/RealNameAuthentication", request -> {
			JSONObject wallet = FinanceArea.wallet(store, request.storeId());
			if ("2".equals(wallet.getString("isidentity"))) {
				return StubServer.fail("1006", "实名认证已通过，无需重复提交");
			}
			JSONObject auth = JSON.parseObject(request.get("authdata"));
			for (String field : new String[] {"realName", "idNum", "idCorrectsidePicture", "idOppositePicture"}) {
				if (auth.getString(field) == null || auth.getString(field).trim().isEmpty()) {
					return StubServer.fail("1005", "请填写完整的实名认证信息");
				}
			}
			JSONObject sent = store.find("realNames", "storeId", request.storeId());
			if (sent == null) {
				sent = new JSONObject(true).fluentPut("id", store.nextId("realNames")).fluentPut("storeId", request.storeId());
				store.list("realNames").add(sent);
			}
			for (String field : new String[] {"realName", "idNum", "idCorrectsidePicture", "idOppositePicture"}) {
				sent.put(field, auth.getString(field).trim());
			}
			boolean passed = idNumberValid(sent.getString("idNum")) && store.file(sent.getString("idCorrectsidePicture")) != null
					&& store.file(sent.getString("idOppositePicture")) != null;
			wallet.put("isidentity", passed ? "2" : "3");
			return StubServer.envelope("1000", passed ? "实名认证已通过" : "实名认证未通过：身份证号码或照片有误", null);
		});

		server.route("/FinanceServer/Verify/GainBindBankList", request -> {
			return StubServer.ok(store.select("bankCards", "storeId", request.storeId()));
		});
		server.route("/FinanceServer/Verify/GainBindBankById", request -> {
			JSONObject card = card(store, request.storeId(), request.get("id"));
			return card == null ? StubServer.fail("1002", "请填写银行卡信息") : StubServer.ok(card);
		});
		// Binds a card (id 0) or changes the caller's card of that id; the wallet shows it.
		server.route("/FinanceServer/Verify/SetBindBank", request -> {
			JSONObject bind = JSON.parseObject(request.get("binddata"));
			for (String field : CARD_FIELDS) {
				if (bind.getString(field) == null || bind.getString(field).trim().isEmpty()) {
					return StubServer.fail("1005", "请填写完整的银行卡信息");
				}
			}
			JSONObject card = card(store, request.storeId(), bind.getString("id"));
			if (card == null) {
				card = new JSONObject(true).fluentPut("id", store.nextId("bankCards")).fluentPut("storeId", request.storeId());
				store.list("bankCards").add(card);
			}
			for (String field : CARD_FIELDS) {
				card.put("area".equals(field) ? "Area" : field, bind.getString(field).trim());
			}
			boolean passed = luhn(card.getString("bankCardcode"));
			JSONObject wallet = FinanceArea.wallet(store, request.storeId());
			wallet.put("isbank", passed ? "4" : "3");
			wallet.put("bankaccount", card.getString("bankCardcode"));
			wallet.put("bankname", card.getString("bankName"));
			wallet.put("masterName", card.getString("accountholder"));
			wallet.put("bank_province", card.getString("province"));
			wallet.put("bank_city", card.getString("city"));
			wallet.put("bank_area", card.getString("Area"));
			return StubServer.envelope("1000", passed ? "银行卡已绑定" : "银行卡号有误，审核未通过", null);
		});

		server.route("/FinanceServer/Verify/GainBankalipayList", request -> {
			List<JSONObject> alipays = store.select("alipays", "storeId", request.storeId());
			return alipays.isEmpty() ? StubServer.fail("1002", "尚未绑定支付宝账号") : StubServer.ok(alipays);
		});
		// The account is a mobile number or an e-mail address.
		server.route("/FinanceServer/Verify/SetBindalipay", request -> {
			JSONObject bind = JSON.parseObject(request.get("binddata"));
			String code = bind.getString("alipayCode") == null ? "" : bind.getString("alipayCode").trim();
			String name = bind.getString("alipayName") == null ? "" : bind.getString("alipayName").trim();
			if (!code.matches("1\\d{10}|[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || name.isEmpty()) {
				return StubServer.fail("1005", "支付宝账号应为手机号或邮箱，并填写收款人姓名");
			}
			store.list("alipays").removeAll(store.select("alipays", "storeId", request.storeId()));
			store.list("alipays").add(new JSONObject(true).fluentPut("storeId", request.storeId()).fluentPut("AlipayCode", code)
					.fluentPut("AlipayName", name));
			FinanceArea.wallet(store, request.storeId()).put("isalipay", "1");
			return StubServer.envelope("1000", "支付宝账号已绑定", null);
		});
	}

	/** The caller's card of the id, or null. */
	private static JSONObject card(Store store, String storeId, String id) {
		for (JSONObject card : store.select("bankCards", "storeId", storeId)) {
			if (card.getString("id").equals(id)) {
				return card;
			}
		}
		return null;
	}

	/** An 18-character ID number whose last character is the check digit of the first 17. */
	static boolean idNumberValid(String id) {
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/** A card number of 12 to 19 digits that passes the Luhn check. */
	static boolean luhn(String number) {
		if (!number.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}
}
