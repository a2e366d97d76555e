package com.teldelix.stub;

import com.alibaba.fastjson.JSONObject;

/** /StoreServer/Store/*Book: the caller's delivery addresses; one of them is the default. */
public class AddressArea {
	private static final String[] FIELDS = {"pay_username", "pay_usertel", "receiveUserName", "receiveUserTel", "provice",
			"provicecode", "city", "citycode", "deliveryArea", "deliveryAreacode", "deliveryAddress", "deliveryZip"};

	static void register(StubServer server) {
		final Store store = server.store;
		server.route("/StoreServer/Store/GainBook", request -> {
			return StubServer.ok(store.select("addresses", "owner", request.storeId()));
		});
		// Adds (consignee_id "") or changes an address; answers it.
		server.route("/StoreServer/Store/EditBook", request -> {
			for (String field : new String[] {"receiveUserName", "receiveUserTel", "provice", "city", "deliveryAddress"}) {
				if (request.get(field).trim().isEmpty()) {
					return StubServer.fail("1005", "请填写完整的收货信息");
				}
			}
			JSONObject address = request.get("consignee_id").isEmpty() ? null : find(store, request);
			if (address == null && !request.get("consignee_id").isEmpty()) {
				return StubServer.fail("1002", "地址不存在");
			}
			if (address == null) {
				int id = store.nextId("addresses");
				address = new JSONObject(true).fluentPut("id", id).fluentPut("consignee_id", String.valueOf(id))
						.fluentPut("owner", request.storeId()).fluentPut("isdefult", 0);
				store.list("addresses").add(address);
			}
			for (String field : FIELDS) {
				address.put(field, request.get(field));
			}
			if ("1".equals(request.get("isdefult")) || defaultOf(store, request) == null) {
				makeDefault(store, request, address);
			}
			return StubServer.envelope("1000", "保存成功", address);
		});
		server.route("/StoreServer/Store/SettingDefaultBook", request -> {
			JSONObject address = find(store, request);
			if (address == null) {
				return StubServer.fail("1002", "地址不存在");
			}
			makeDefault(store, request, address);
			return StubServer.envelope("1000", "已设为默认地址", null);
		});
		// Deletes an address; when it was the default, the first one left becomes the default.
		server.route("/StoreServer/Store/CancelBook", request -> {
			JSONObject address = find(store, request);
			if (address == null) {
				return StubServer.fail("1002", "地址不存在");
			}
			store.list("addresses").remove(address);
			for (JSONObject item : store.select("addresses", "owner", request.storeId())) {
				if (defaultOf(store, request) == null) {
					makeDefault(store, request, item);
				}
			}
			return StubServer.envelope("1000", "删除成功", null);
		});
	}

	/** The caller's address named by consignee_id, or null. */
	private static JSONObject find(Store store, StubServer.Request request) {
		JSONObject address = store.find("addresses", "consignee_id", request.get("consignee_id"));
		return address != null && address.getString("owner").equals(request.storeId()) ? address : null;
	}

	private static JSONObject defaultOf(Store store, StubServer.Request request) {
		for (JSONObject address : store.select("addresses", "owner", request.storeId())) {
			if (address.getIntValue("isdefult") == 1) {
				return address;
			}
		}
		return null;
	}

	private static void makeDefault(Store store, StubServer.Request request, JSONObject address) {
		for (JSONObject item : store.select("addresses", "owner", request.storeId())) {
			item.put("isdefult", 0);
		}
		address.put("isdefult", 1);
	}
}
