package com.teldelix.stub;

import com.alibaba.fastjson.JSONObject;

/** /StoreServer/Store/*: accounts and their stores. */
public class StoreArea {

	static void register(StubServer server) {
		final Store store = server.store;
		// Checks the posted username and password; answers the store with a new token.
		server.open("/StoreServer/Store/VerifyAccount", request -> {
			JSONObject account = store.find("accounts", "username", request.get("username"));
			if (account == null || !account.getString("password").equals(request.get("password"))) {
				return StubServer.fail("1002", "用户名或密码错误");
			}
			JSONObject data = MyShopArea.withSales(server, account.getJSONObject("store"));
			data.put("token", store.login(account));
			return StubServer.ok(data);
		});
		// The caller's own store, with its sales and level.
		server.route("/StoreServer/Store/GainStore", request -> StubServer.ok(MyShopArea.withSales(server, request.account.getJSONObject("store"))));
	}
}
