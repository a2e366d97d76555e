package com.teldelix.stub;

import com.alibaba.fastjson.JSONObject;

/**
 * The start's account paths: /StoreServer/Store/RegisterStore (an account and its store, made for a
 * free phone with the SMS code last sent to it, a password of 6 to 16 characters typed twice alike
 * and the invitation code of a store that exists, i.e. its id) and /StoreServer/StoreSet/ResetPassword
 * (a new password for the phone, with its SMS code). The shopper info the start saves goes to
 * ProfileArea's SaveRealAccountInfo.
 */
public class AccountArea {

	static void register(StubServer server) {
		final Store store = server.store;
		server.open("/StoreServer/Store/RegisterStore", request -> {
			String phone = request.get("phonenumber");
			if (!SmsArea.codeOk(store, phone, request.get("smscode"))) {
				return StubServer.fail("1002", "验证码错误");
			}
			if (store.find("accounts", "username", phone) != null) {
				return StubServer.fail("1003", "该手机号已注册");
			}
			JSONObject refused = passwordRefused(request);
			if (refused != null) {
				return refused;
			}
			if (!storeExists(store, request.get("invitationcode"))) {
				return StubServer.fail("1005", "邀请码不存在");
			}
			// the new store has the fields of the seeded one, empty, and its own id and name
			JSONObject template = store.list("accounts").getJSONObject(0).getJSONObject("store");
			JSONObject shop = new JSONObject(true);
			for (String key : template.keySet()) {
				Object value = template.get(key);
				shop.put(key, value instanceof Number ? (Object) 0 : value instanceof Boolean ? (Object) false : "");
			}
			shop.put("id", String.valueOf(100 + store.list("accounts").size()));
			shop.put("storeName", phone.substring(7) + "的店");
			for (String key : new String[] {"myorderrate", "myOrder", "storesNumber", "totalgem", "themeId"}) {
				shop.put(key, "0");
			}
			shop.put("levelNo", "1");
			shop.put("isShowPhoneNo", 1);
			JSONObject account = new JSONObject(true).fluentPut("username", phone).fluentPut("password", request.get("newPassword"))
					.fluentPut("invitedBy", request.get("invitationcode")).fluentPut("store", shop);
			store.list("accounts").add(account);
			return StubServer.envelope("1000", "注册成功", null);
		});
		server.open("/StoreServer/StoreSet/ResetPassword", request -> {
			JSONObject account = store.find("accounts", "username", request.get("phoneNumber"));
			if (!SmsArea.codeOk(store, request.get("phoneNumber"), request.get("RndCode"))) {
				return StubServer.fail("1002", "验证码错误");
			}
			if (account == null) {
				return StubServer.fail("1004", "该手机号未注册");
			}
			String password = request.get("newPassword");
			if (password.length() < 6 || password.length() > 16) {
				return StubServer.fail("1006", "密码须为6到16位");
			}
			account.put("password", password);
			return StubServer.envelope("1000", "密码已重置，请重新登录", null);
		});
	}

	private static boolean storeExists(Store store, String id) {
		for (Object item : store.list("accounts")) {
			if (((JSONObject) item).getJSONObject("store").getString("id").equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject passwordRefused(StubServer.Request request) {
		String password = request.get("newPassword");
		if (password.length() < 6 || password.length() > 16) {
			return StubServer.fail("1006", "密码须为6到16位");
		}
		return password.equals(request.get("repeatNewPassword")) ? null : StubServer.fail("1006", "两次输入的密码不一致");
	}
}
