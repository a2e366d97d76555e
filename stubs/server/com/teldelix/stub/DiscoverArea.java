package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A category's goods (GetProductByList, PRODUCT_PAGE_SIZE a page), the group buys
 * ("groupGoods": id, productId, groupPrice, sold, size; "groups": guid, groupGoodsId, storeIds, the
 * starter first; a group's page at /group/<guid>.html) and the physical stores ("physicalStores":
 * Storename, Address, Opentime, Telno, lat, lng).
 */
public class DiscoverArea {
	static final int PRODUCT_PAGE_SIZE = 3;

	static void register(final StubServer server) {
		final Store store = server.store;
		// The goods of a category (or of its children), sortid 2 by price, 3 by sales, else as
		// listed; sequence 1 upwards, else downwards.
		server.route("/ProductServer/Product/GetProductByList", request -> {
			String category = request.get("categoryId");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object item : store.list("products")) {
				JSONObject product = (JSONObject) item;
				JSONObject own = store.find("categories", "Id", product.getString("CateId"));
				if (product.getString("CateId").equals(category) || own != null && own.getString("Pid").equals(category)) {
					found.add(product);
				}
			}
			String sort = request.get("sortid");
			if (sort.equals("2") || sort.equals("3")) {
				MarketArea.sort(found, sort.equals("2") ? "SellPrice" : "Sales", request.get("sequence").equals("1"));
			}
			JSONArray list = new JSONArray();
			for (JSONObject product : found) {
				list.add(new JSONObject(true).fluentPut("id", product.getString("Id")).fluentPut("productName", product.getString("ProductName"))
						.fluentPut("productPrice", product.getString("SellPrice")).fluentPut("sales", product.getString("Sales"))
						.fluentPut("productImage_300_300", MarketArea.image(server, product)));
			}
			JSONArray page = MarketArea.pageOf(list, request.get("pageIndex"), String.valueOf(PRODUCT_PAGE_SIZE));
			return MarketArea.page(list, page, page.isEmpty() ? "没有更多商品了" : "成功");
		});
		server.route("/GroupServer/Group/GainGroupGoods", request -> {
			JSONArray list = new JSONArray();
			for (Object item : store.list("groupGoods")) {
				JSONObject goods = (JSONObject) item;
				JSONObject product = store.find("products", "Id", goods.getString("productId"));
				list.add(new JSONObject(true).fluentPut("id", goods.getString("id")).fluentPut("Article_Title", product.getString("ProductName"))
						.fluentPut("Article_Sell_Price", goods.getIntValue("groupPrice")).fluentPut("Virtual_Sell", goods.getIntValue("sold"))
						.fluentPut("Article_Img_X", MarketArea.image(server, product)));
			}
			return StubServer.ok(list);
		});
		// Starts a group of the group goods (groupdata: its id) with the caller as first participant.
		server.route("/GroupServer/Group/SetGroupInfo", request -> {
			if (store.find("groupGoods", "id", request.get("groupdata")) == null) {
				return StubServer.fail("1002", "拼团商品不存在");
			}
			JSONObject group = new JSONObject(true);
			group.put("guid", "G" + (store.list("groups").size() + 1));
			group.put("groupGoodsId", request.get("groupdata"));
			group.put("storeIds", new JSONArray().fluentAdd(request.storeId()));
			store.list("groups").add(group);
			return StubServer.envelope("1000", "开团成功", new JSONObject().fluentPut("guid", group.getString("guid")));
		});
		// The groups the caller is in; state 1 while fewer than the group's size have joined.
		server.route("/GroupServer/Group/GainMyGroupInfo", request -> {
			JSONArray list = new JSONArray();
			for (Object item : store.list("groups")) {
				JSONObject group = (JSONObject) item;
				if (group.getJSONArray("storeIds").contains(request.storeId())) {
					JSONObject goods = store.find("groupGoods", "id", group.getString("groupGoodsId"));
					JSONObject product = store.find("products", "Id", goods.getString("productId"));
					list.add(new JSONObject(true).fluentPut("guid", group.getString("guid")).fluentPut("goodsname", product.getString("ProductName"))
							.fluentPut("grbuy", goods.getIntValue("groupPrice")).fluentPut("currprice", product.getBigDecimal("SellPrice").intValue())
							.fluentPut("groupbuystate", group.getJSONArray("storeIds").size() < goods.getIntValue("size") ? 1 : 2)
							.fluentPut("H5GroupUrl", server.url() + "/group/" + group.getString("guid") + ".html"));
				}
			}
			return StubServer.ok(list);
		});
		// A group's page: its goods, group price, how many of its size joined, and who.
		server.page("/group/", ".html", (name, request) -> {
			JSONObject group = store.find("groups", "guid", name);
			if (group == null) {
				return null;
			}
			JSONObject goods = store.find("groupGoods", "id", group.getString("groupGoodsId"));
			List<String> lines = new ArrayList<String>();
			lines.add("拼团价￥" + goods.getString("groupPrice"));
			lines.add("已参团" + group.getJSONArray("storeIds").size() + "/" + goods.getString("size"));
			for (Object storeId : group.getJSONArray("storeIds")) {
				lines.add(MarketArea.shop(store, (String) storeId).getString("storeName"));
			}
			return StubServer.html(store.find("products", "Id", goods.getString("productId")).getString("ProductName"), lines);
		});
		server.route("/GroupServer/Group/GainGroupDetailInfo", request -> {
			JSONObject group = store.find("groups", "guid", request.get("group_guid"));
			if (group == null) {
				return StubServer.fail("1002", "拼团不存在");
			}
			JSONObject goods = store.find("groupGoods", "id", group.getString("groupGoodsId"));
			JSONObject product = store.find("products", "Id", goods.getString("productId"));
			JSONArray participants = new JSONArray();
			for (Object storeId : group.getJSONArray("storeIds")) {
				participants.add(new JSONObject().fluentPut("Group_Contact_Name", MarketArea.shop(store, (String) storeId).getString("storeName")));
			}
			return StubServer.ok(new JSONObject(true).fluentPut("Article_Img_X", MarketArea.image(server, product))
					.fluentPut("Article_Title", product.getString("ProductName")).fluentPut("Article_Sell_Price", product.getString("SellPrice"))
					.fluentPut("Group_Price", goods.getString("groupPrice")).fluentPut("GroupParticipants", participants));
		});
		// All physical stores; with a position (lat, lng) the nearest first, each with its Distance
		// in kilometres.
		server.route("/storeServer/PhysicalStore/GetPhysicalStoreList", request -> {
			List<JSONObject> shops = new ArrayList<JSONObject>();
			for (Object item : store.list("physicalStores")) {
				JSONObject shop = (JSONObject) ((JSONObject) item).clone();
				if (!request.get("lat").isEmpty()) {
					shop.put("Distance", String.format("%.1f", distance(Double.parseDouble(request.get("lat")),
							Double.parseDouble(request.get("lng")), shop.getDoubleValue("lat"), shop.getDoubleValue("lng"))));
				}
				shops.add(shop);
			}
			if (!request.get("lat").isEmpty()) {
				shops.sort(Comparator.comparing(shop -> Double.parseDouble(shop.getString("Distance"))));
			}
			return StubServer.envelope("1000", shops.isEmpty() ? "暂无门店" : "成功", new JSONArray(new ArrayList<Object>(shops)));
		});
	}

	/** Kilometres between two positions on the earth. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
