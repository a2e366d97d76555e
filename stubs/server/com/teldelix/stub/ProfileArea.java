package com.teldelix.stub;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * The shop owner's profile (/StoreServer/StoreMasterInfo/*, "profiles" by storeId; the phone
 * number is the account's username), the e-mail and phone changes (/StoreServer/StoreSet/*), the
 * SMS codes (/SmsServer/SMS/SendSmsCode, "smsCodes") and the shop guide page that login names as
 * storeStrategyUrl (the seed's "guidePage", served at the path the account gives).
 */
public class ProfileArea {
	private static final String EMAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	private static final Random RANDOM = new Random();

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
		// The profile of the store given as id, else the caller's.
		server.route("/StoreServer/StoreMasterInfo/GainMyProfileV4", request -> {
			String storeId = request.get("id").isEmpty() ? request.storeId() : request.get("id");
			JSONObject data = (JSONObject) profile(store, storeId).clone();
			data.remove("storeId");
			JSONObject account = null;
			for (Object item : store.list("accounts")) {
				if (((JSONObject) item).getJSONObject("store").getString("id").equals(storeId)) {
					account = (JSONObject) item;
				}
			}
			data.put("phoneNumber", account == null ? "" : account.getString("username"));
			return StubServer.ok(data);
		});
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
			return StubServer.envelope("1000", "保存成功", null);
		});
		server.route("/StoreServer/StoreSet/ChangeEmail", request -> {
			if (!request.get("email").matches(EMAIL)) {
				return StubServer.fail("1005", "邮箱格式不正确");
			}
			profile(store, request.storeId()).put("email", request.get("email"));
			return StubServer.envelope("1000", "邮箱已更换", null);
		});
		// Sends a five-digit code to an 11-digit number; for a phone change (smstype 3) the number
		// must not be another account's.
		server.route("/SmsServer/SMS/SendSmsCode", request -> {
			String phone = request.get("phonenumber");
			if (!phone.matches("1\\d{10}")) {
				return StubServer.fail("1005", "请输入正确的手机号码");
			}
			if ("3".equals(request.get("smstype")) && store.find("accounts", "username", phone) != null) {
				return StubServer.fail("1007", "该手机号已被使用");
			}
			store.list("smsCodes").removeAll(store.select("smsCodes", "phonenumber", phone));
			store.list("smsCodes").add(new JSONObject(true).fluentPut("phonenumber", phone).fluentPut("smstype", request.get("smstype"))
					.fluentPut("code", String.format("%05d", RANDOM.nextInt(100000))));
			return StubServer.envelope("1000", "验证码已发送", null);
		});
		// The caller's account takes the number the code was sent to (smstype 3).
		server.route("/StoreServer/StoreSet/ChangePhoneNumber", request -> {
			String phone = request.get("phoneNumber");
			JSONObject sent = store.find("smsCodes", "phonenumber", phone);
			if (sent == null || !"3".equals(sent.getString("smstype")) || !sent.getString("code").equals(request.get("RndCode"))) {
				return StubServer.fail("1005", "验证码错误");
			}
			store.list("smsCodes").remove(sent);
			request.account.put("username", phone);
			return StubServer.envelope("1000", "手机号已更换", null);
		});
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
