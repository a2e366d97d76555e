package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * /ShoppingCardServer/ShoppingCard/*: shopping cards. A card is {cardid, password, balance,
 * facevalue, exptime, frozen, storemasterid (the store it is bound to, "" while free)}; the app sees
 * it without its password and with valid "1" usable, "2" frozen, "0" expired.
 */
public class CardArea {

	static void register(StubServer server) {
		final Store store = server.store;
		// The caller's bound cards.
		server.route("/ShoppingCardServer/ShoppingCard/GrainShopCard", request -> {
			JSONArray cards = new JSONArray();
			for (JSONObject card : store.select("cards", "storemasterid", request.storeId())) {
				cards.add(view(card));
			}
			return StubServer.ok(cards);
		});
		// Binds a free card to the caller, given its number and password.
		server.route("/ShoppingCardServer/ShoppingCard/BindCard", request -> {
			JSONObject card = store.find("cards", "cardid", request.get("cardid"));
			if (card == null || !card.getString("password").equals(request.get("cardpass"))) {
				return StubServer.fail("1002", "卡号或密码错误");
			}
			if (!card.getString("storemasterid").isEmpty()) {
				return StubServer.fail("1003", "该卡已被绑定");
			}
			card.put("storemasterid", request.storeId());
			return StubServer.envelope("1000", "绑定成功", view(card));
		});
	}

	/** The card as the app reads it. */
	static JSONObject view(JSONObject card) {
		JSONObject view = new JSONObject(true);
		view.put("cardid", card.getString("cardid"));
		view.put("balance", card.getBigDecimal("balance").setScale(2).toPlainString());
		view.put("facevalue", card.getBigDecimal("facevalue"));
		view.put("valid", card.getBooleanValue("frozen") ? "2" : expired(card) ? "0" : "1");
		view.put("exptime", card.getString("exptime"));
		view.put("storemasterid", card.getString("storemasterid"));
		return view;
	}

	private static boolean expired(JSONObject card) {
		return card.getString("exptime").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
	}

	/**
	 * The caller's cards named in an order's payways, or null (with the reason in refused[0]) when
	 * one is not the caller's, frozen, expired or empty.
	 */
	static JSONArray payways(Store store, StubServer.Request request, JSONArray payways, String[] refused) {
		JSONArray cards = new JSONArray();
		for (Object item : payways == null ? new JSONArray() : payways) {
			JSONObject card = store.find("cards", "cardid", ((JSONObject) item).getString("cardno"));
			if (card == null || !card.getString("storemasterid").equals(request.storeId())) {
				refused[0] = "购物卡不存在";
				return null;
			}
			if (!"1".equals(view(card).getString("valid")) || card.getBigDecimal("balance").signum() <= 0) {
				refused[0] = "购物卡" + card.getString("cardid") + "不可用";
				return null;
			}
			cards.add(card);
		}
		return cards;
	}

	/** Pays the amount from the cards in turn; answers what they paid. */
	static BigDecimal pay(JSONArray cards, BigDecimal amount) {
		BigDecimal paid = BigDecimal.ZERO;
		for (Object item : cards) {
			JSONObject card = (JSONObject) item;
			BigDecimal use = card.getBigDecimal("balance").min(amount.subtract(paid));
			card.put("balance", card.getBigDecimal("balance").subtract(use));
			paid = paid.add(use);
		}
		return paid;
	}
}
