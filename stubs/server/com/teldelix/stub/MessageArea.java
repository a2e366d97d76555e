package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * /PrivateMessage/PrivateMessageManager/*: the private messages between two stores
 * ("privateMessages": id, FromStoreId, ToStoreId, Content, DateTime as yyyy-MM-dd HH:mm:ss.SSS). A
 * message sent is in the history of both stores.
 */
public class MessageArea {

	static void register(final StubServer server) {
		final Store store = server.store;
		server.route("/PrivateMessage/PrivateMessageManager/SendMessage", request -> {
			if (request.get("content").trim().isEmpty()) {
				return StubServer.fail("1002", "消息内容不能为空");
			}
			if (MarketArea.shop(store, request.get("toStoreId")) == null) {
				return StubServer.fail("1002", "店铺不存在");
			}
			JSONObject message = new JSONObject(true);
			message.put("id", store.nextId("privateMessages"));
			message.put("FromStoreId", request.storeId());
			message.put("ToStoreId", request.get("toStoreId"));
			message.put("Content", request.get("content"));
			message.put("DateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
			store.list("privateMessages").add(message);
			return StubServer.envelope("1000", "发送成功", null);
		});
		// The last PageCount messages before historyDate, oldest first.
		server.route("/PrivateMessage/PrivateMessageManager/GainHistoryMessage", request -> {
			List<JSONObject> before = between(server, request.storeId(), request.get("toStoreId"));
			before.removeIf(message -> message.getString("DateTime").compareTo(request.get("historyDate")) >= 0);
			int count = Integer.parseInt(request.get("PageCount")) * Integer.parseInt(request.get("PageIndex"));
			return StubServer.ok(new JSONArray(new ArrayList<Object>(before.subList(Math.max(0, before.size() - count), before.size()))));
		});
		// The messages after currentDate, oldest first.
		server.route("/PrivateMessage/PrivateMessageManager/GainNewStoreMessage", request -> {
			List<JSONObject> after = between(server, request.storeId(), request.get("toStoreId"));
			after.removeIf(message -> message.getString("DateTime").compareTo(request.get("currentDate")) <= 0);
			return StubServer.ok(new JSONArray(new ArrayList<Object>(after)));
		});
		server.route("/PrivateMessage/PrivateMessageManager/GainNotReadMessageList", request -> {
			return StubServer.ok(conversations(server, request.storeId()));
		});
		// Deletes the messages between the caller and the store fromStoreId.
		server.route("/PrivateMessage/PrivateMessageManager/MessageDelete", request -> {
			List<JSONObject> messages = between(server, request.storeId(), request.get("fromStoreId"));
			if (messages.isEmpty()) {
				return StubServer.fail("1002", "没有该会话");
			}
			for (JSONObject message : messages) {
				server.store.list("privateMessages").removeAll(store.select("privateMessages", "id", message.get("id")));
			}
			return StubServer.envelope("1000", "删除成功", null);
		});
	}

	/** The caller's conversations, the newest first. */
	static JSONArray conversations(StubServer server, String storeId) {
		List<String> others = new ArrayList<String>();
		for (Object item : server.store.list("privateMessages")) {
			JSONObject message = (JSONObject) item;
			String other = storeId.equals(message.getString("FromStoreId")) ? message.getString("ToStoreId")
					: storeId.equals(message.getString("ToStoreId")) ? message.getString("FromStoreId") : null;
			if (other != null && !others.contains(other)) {
				others.add(other);
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String other : others) {
			List<JSONObject> messages = between(server, storeId, other);
			JSONObject last = messages.get(messages.size() - 1);
			// Unread: what the other store sent after the caller's last message to it.
			int unread = 0;
			for (JSONObject message : messages) {
				unread = message.getString("FromStoreId").equals(storeId) ? 0 : unread + 1;
			}
			JSONObject shop = MarketArea.shop(server.store, other);
			rows.add(new JSONObject(true).fluentPut("StoreId", other).fluentPut("StoreName", shop.getString("storeName"))
					.fluentPut("ImgUrl", server.url() + "/" + shop.getString("storeLogo")).fluentPut("Content", last.getString("Content"))
					.fluentPut("DateTime", last.getString("DateTime").substring(0, 16)).fluentPut("NotReadCount", String.valueOf(unread)));
		}
		rows.sort((a, b) -> b.getString("DateTime").compareTo(a.getString("DateTime")));
		return new JSONArray(new ArrayList<Object>(rows));
	}

	/** The messages between the two stores, oldest first, each with its sender's name and logo. */
	static List<JSONObject> between(StubServer server, String one, String other) {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		for (Object item : server.store.list("privateMessages")) {
			JSONObject message = (JSONObject) item;
			String from = message.getString("FromStoreId");
			String to = message.getString("ToStoreId");
			if (from.equals(one) && to.equals(other) || from.equals(other) && to.equals(one)) {
				JSONObject sender = MarketArea.shop(server.store, from);
				JSONObject row = (JSONObject) message.clone();
				row.put("FromStoreName", sender.getString("storeName"));
				row.put("FromStoreLogo", server.url() + "/" + sender.getString("storeLogo"));
				messages.add(row);
			}
		}
		messages.sort((a, b) -> a.getString("DateTime").compareTo(b.getString("DateTime")));
		return messages;
	}
}
