package com.teldelix.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/**
 * /SmsServer/SMS/*: SMS codes. A code is 5 digits; the last one sent to a phone counts. The
 * stand-in sends no SMS: it prints the code on its console.
 */
public class SmsArea {
	private static final Random RANDOM = new Random();

	static void register(StubServer server) {
		final Store store = server.store;
		server.open("/SmsServer/SMS/SendSmsCode", request -> {
			String phone = request.get("phonenumber");
			if (!phone.matches("1\\d{10}")) {
				return StubServer.fail("1002", "手机号码格式不正确");
			}
			JSONObject sms = store.find("smsCodes", "phone", phone);
			if (sms == null) {
				sms = new JSONObject(true).fluentPut("phone", phone);
				store.list("smsCodes").add(sms);
			}
			sms.put("code", String.format("%05d", RANDOM.nextInt(100000)));
			sms.put("smstype", request.get("smstype"));
			System.out.println("SMS to " + phone + ": " + sms.getString("code"));
			return StubServer.envelope("1000", "验证码已发送", null);
		});
		server.open("/SmsServer/SMS/VerifySignCode", request -> codeOk(store, request.get("phonenumber"), request.get("signcode"))
				? StubServer.envelope("1000", "验证成功", null) : StubServer.fail("1002", "验证码错误"));
	}

	/** Whether the code is the last one sent to the phone. */
	static boolean codeOk(Store store, String phone, String code) {
		JSONObject sms = store.find("smsCodes", "phone", phone);
		return sms != null && sms.getString("code").equals(code);
	}
}
