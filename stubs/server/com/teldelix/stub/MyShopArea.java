package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * My shop: the goods on my shelf (/ProductServer/Product/GetStoreProductList, DeleteProduct,
 * DeleteProductAll), my sales (/StoreServer/Store/GetMySalesInfo) and my level
 * (/StoreServer/Store/GetStoreLevel, /StoreServer/StoreLevel/GainStoreLevelList). Sales and level
 * are computed from the store's paid sales and the thresholds of "storeLevels".
 */
public class MyShopArea {

	static void register(StubServer server) {
		final Store store = server.store;
		// The goods on a shop's shelf (storeid, else the caller's), by name (keywords), category (0:
		// all; a child, or a top category for all its children) and sort (2 sales, 6 latest, 7
		// price, 8 rebate; else as added) with sequence (1 ascending, 0 descending); one page, and
		// the count of all that match.
		server.route("/ProductServer/Product/GetStoreProductList", request -> {
			String storeId = request.get("storeid").isEmpty() ? request.storeId() : request.get("storeid");
			String categoryId = request.get("categoryId");
			String sequence = request.form.containsKey("sequence ") ? request.get("sequence ") : request.get("sequence");
			List<JSONObject> goods = new ArrayList<JSONObject>();
			for (JSONObject line : store.select("shopGoods", "storeid", storeId)) {
				JSONObject product = store.find("products", "Id", line.get("productId"));
				JSONObject category = store.find("categories", "Id", product.get("CateId"));
				if (!product.getString("ProductName").contains(request.get("keywords"))
						|| !categoryId.isEmpty() && !"0".equals(categoryId) && !categoryId.equals(product.getString("CateId"))
								&& (category == null || !categoryId.equals(category.getString("Pid")))) {
					continue;
				}
				goods.add(product);
			}
			String field = "2".equals(request.get("sort")) ? "Sales" : "7".equals(request.get("sort")) ? "SellPrice"
					: "8".equals(request.get("sort")) ? "Rebates" : null;
			if (field != null) {
				Comparator<JSONObject> order = Comparator.comparingDouble(product -> product.getDoubleValue(field));
				goods.sort("0".equals(sequence) ? order.reversed() : order);
			} else if ("6".equals(request.get("sort")) && "0".equals(sequence)) {
				Collections.reverse(goods);
			}
			int size = Integer.parseInt(request.get("pagesize"));
			int page = Integer.parseInt(request.get("pageindex"));
			JSONArray data = new JSONArray();
			for (int i = (page - 1) * size; i >= 0 && i < Math.min(goods.size(), page * size); i++) {
				JSONObject product = goods.get(i);
				String image = server.url() + "/" + product.getJSONArray("Images").getString(0);
				data.add(new JSONObject(true).fluentPut("id", product.get("Id"))
						.fluentPut("productName", product.get("ProductName")).fluentPut("productPrice", product.get("SellPrice"))
						.fluentPut("rebates", product.get("Rebates")).fluentPut("rebates1", product.get("Rebates"))
						.fluentPut("productImage_720_470", image).fluentPut("productImage_300_300", image)
						.fluentPut("previewUrl", server.url() + "/shop/" + storeId + "/" + product.get("Id") + ".html"));
			}
			JSONObject reply = StubServer.envelope("1000", data.isEmpty() ? "没有更多商品了" : "成功", data);
			reply.put("TotalCount", goods.size());
			return reply;
		});
		// Takes one product (productIds) off the caller's shelf.
		server.route("/ProductServer/Product/DeleteProduct", request -> {
			List<JSONObject> lines = Store.select(store.select("shopGoods", "storeid", request.storeId()), "productId",
					request.get("productIds"));
			if (lines.isEmpty()) {
				return StubServer.fail("1002", "该商品不在您的小店中");
			}
			store.list("shopGoods").removeAll(lines);
			return StubServer.envelope("1000", "商品已下架", null);
		});
		// Takes those of the products ("id1,id2") that are still on the caller's shelf off it.
		server.route("/ProductServer/Product/DeleteProductAll", request -> {
			Set<JSONObject> lines = new LinkedHashSet<JSONObject>();
			for (String id : request.get("productIds").split(",")) {
				lines.addAll(Store.select(store.select("shopGoods", "storeid", request.storeId()), "productId", id));
			}
			if (lines.isEmpty()) {
				return StubServer.fail("1002", "没有可下架的商品");
			}
			store.list("shopGoods").removeAll(lines);
			return StubServer.envelope("1000", "已下架" + lines.size() + "件商品", null);
		});
		// Today's and all paid sales of the caller's store, counted and summed.
		server.route("/StoreServer/Store/GetMySalesInfo", request -> {
			List<JSONObject> sold = ReportArea.soldOrders(store, request.storeId());
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			List<JSONObject> todays = new ArrayList<JSONObject>();
			for (JSONObject order : sold) {
				String paid = order.containsKey("paymentTime") ? order.getString("paymentTime") : order.getString("created");
				if (paid.replaceAll("[^0-9]", "").startsWith(today)) {
					todays.add(order);
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("TodaySales", String.valueOf(todays.size()));
			data.put("TodaySalesAmount", ReportArea.money(ReportArea.sum(todays, "amount")));
			data.put("TotalSales", String.valueOf(sold.size()));
			data.put("TotalSalesAmount", ReportArea.money(ReportArea.sum(sold, "amount")));
			return StubServer.ok(data);
		});
		server.route("/StoreServer/Store/GetStoreLevel", request -> StubServer.ok(String.valueOf(level(store, request.get("storeid")))));
		// The thresholds of the levels, lowest first.
		server.route("/StoreServer/StoreLevel/GainStoreLevelList", request -> StubServer.ok(store.list("storeLevels")));
	}

	/** The whole amount of the store's paid sales. */
	static int saleAmount(Store store, String storeId) {
		return ReportArea.sum(ReportArea.soldOrders(store, storeId), "amount").setScale(0, RoundingMode.DOWN).intValue();
	}

	/** The highest level whose threshold the store's sales reach. */
	static int level(Store store, String storeId) {
		int level = 1;
		for (Object item : store.list("storeLevels")) {
			JSONObject threshold = (JSONObject) item;
			if (saleAmount(store, storeId) >= threshold.getIntValue("Level_Experience")) {
				level = Math.max(level, threshold.getIntValue("Level"));
			}
		}
		return level;
	}

	/**
	 * The store as login and GainStore answer it: with its sales and level computed, and its logo,
	 * background and page as full addresses.
	 */
	static JSONObject withSales(StubServer server, JSONObject shop) {
		Store store = server.store;
		JSONObject data = (JSONObject) shop.clone();
		for (String key : new String[] {"storeLogo", "defaultStoreBgImg", "storeUrl"}) {
			data.put(key, server.address(shop.getString(key)));
		}
		data.put("saleAmount", saleAmount(store, shop.getString("id")));
		data.put("levelNo", String.valueOf(level(store, shop.getString("id"))));
		return data;
	}
}
