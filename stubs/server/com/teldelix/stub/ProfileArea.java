package com.teldelix.stub;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Saving the shop owner's profile (/StoreServer/StoreMasterInfo/SaveRealAccountInfo, "profiles" by
 * storeId; MarketArea answers GainMyProfileV4, with the account's username as the phone number),
 * the e-mail and phone changes (/StoreServer/StoreSet/*; the phone with a code of SmsArea) and the
 * shop guide page that login names as storeStrategyUrl (the seed's "guidePage", served at the path
 * the account gives).
 */
public class ProfileArea {
	private static final String EMAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

	static void register(StubServer server) {
		final Store store = server.store;
		for (Object item : store.list("accounts")) {
			JSONObject shop = ((JSONObject) item).getJSONObject("store");
			String path = shop.getString("storeStrategyUrl");
			if (path.startsWith("/")) {
				store.putFile(path, store.data.getString("guidePage").getBytes(StandardCharsets.UTF_8));
				shop.put("storeStrategyUrl", server.url() + path);
			}
		}
		// Saves the form of the profile screen; the phone changes only by SMS code.
		server.route("/StoreServer/StoreMasterInfo/SaveRealAccountInfo", request -> {
			String email = request.get("email").trim();
			if (!email.isEmpty() && !email.matches(EMAIL)) {
				return StubServer.fail("1005", "邮箱格式不正确");
			}
			JSONObject profile = profile(store, request.storeId());
			String[][] fields = {{"nickname", "nickname"}, {"birthday", "birthday"}, {"incomeRange", "incomeRange"},
					{"gender", "gender"}, {"hb_area", "hb_area"}, {"wechat", "weixin"}, {"realname", "realname"},
					{"idnum", "passPort"}, {"email", "email"}};
			for (String[] field : fields) {
				profile.put(field[1], request.get(field[0]).trim());
			}
			// the uploaded ID photo the start's shopper info sends (the profile screen may send none)
			if (!request.get("idCorrectsidePicture").isEmpty()) {
				profile.put("idCorrectsidePicture", request.get("idCorrectsidePicture"));
			}
			return StubServer.envelope("1000", "保存成功", null);
		});
		server.route("/StoreServer/StoreSet/ChangeEmail", request -> {
			if (!request.get("email").matches(EMAIL)) {
				return StubServer.fail("1005", "邮箱格式不正确");
			}
			profile(store, request.storeId()).put("email", request.get("email"));
			return StubServer.envelope("1000", "邮箱已更换", null);
		});
		// The caller's account takes the number that SendSmsCode last sent a phone-change code
		// (smstype 3) to, unless another account has it.
		server.route("/StoreServer/StoreSet/ChangePhoneNumber", request -> {
			String phone = request.get("phoneNumber");
			JSONObject sent = store.find("smsCodes", "phone", phone);
			if (sent == null || !"3".equals(sent.getString("smstype")) || !SmsArea.codeOk(store, phone, request.get("RndCode"))) {
				return StubServer.fail("1005", "验证码错误");
			}
			if (store.find("accounts", "username", phone) != null) {
				return StubServer.fail("1007", "该手机号已被使用");
			}
			store.list("smsCodes").remove(sent);
			request.account.put("username", phone);
			return StubServer.envelope("1000", "手机号已更换", null);
		});
	}

	/** The phone number of the store's account (its username), "" for a store without one. */
	static String phone(Store store, String storeId) {
		for (Object item : store.list("accounts")) {
			if (((JSONObject) item).getJSONObject("store").getString("id").equals(storeId)) {
				return ((JSONObject) item).getString("username");
			}
		}
		return "";
	}

	/** The store's profile, created empty when it has none. */
	private static JSONObject profile(Store store, String storeId) {
		JSONObject profile = store.find("profiles", "storeId", storeId);
		if (profile == null) {
			profile = new JSONObject(true).fluentPut("storeId", storeId);
			for (String field : new String[] {"nickname", "birthday", "weixin", "hb_area", "email", "realname", "passPort",
					"incomeRange", "gender"}) {
				profile.put(field, "");
			}
			store.list("profiles").add(profile);
		}
		return profile;
	}
}
