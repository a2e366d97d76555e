package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The market: today's recommendations ("recommends": product ids), the banners
 * ("advertisements"), the promotions ("activities": id, Type, activityName, end, goods
 * [{productId, price}]), the searches over the products (by name or category, "categories"), the
 * star stores ranked by paid sales (the accounts' stores and "stores", kept as a decoration saves
 * them: storeName, storeLogo, levelNo, storeProvice, storeShi, storeArea, defaultStoreBgImg), a
 * store's page (its info with its labels "bookMarks" and backgrounds "storeBackImgs", its
 * categories and shelf "shopGoods") and its owner's profile ("profiles"); a store's web page at
 * /shop/<id>.html (name, region, the goods on its shelf) and a product's in it at
 * /shop/<id>/<productId>.html.
 */
public class MarketArea {

	static void register(final StubServer server) {
		final Store store = server.store;
		// The recommended products, each marked (flage 1) when it is in the caller's shop.
		server.route("/ProductServer/Product/TodayRecommed", request -> {
			JSONArray list = new JSONArray();
			for (Object id : store.list("recommends")) {
				list.add(goods(server, store.find("products", "Id", id), request.storeId()));
			}
			return page(list, list, list.isEmpty() ? "暂无推荐商品" : "成功");
		});
		server.route("/ProductServer/Artivities/GainAdvertisementList", request -> {
			JSONArray list = new JSONArray();
			for (Object item : store.list("advertisements")) {
				JSONObject ad = (JSONObject) ((JSONObject) item).clone();
				for (String key : new String[] {"activityImage", "coverImage", "activityUrl"}) {
					ad.put(key, ad.getString(key).isEmpty() ? "" : server.url() + "/" + ad.getString(key));
				}
				list.add(ad);
			}
			return StubServer.ok(list);
		});
		// One page (pageCount a page) of a promotion's goods at its price, with the seconds left
		// until its end; past the last page no Data.
		server.route("/ProductServer/Artivities/GainActivityByPageAndId", request -> {
			JSONObject activity = null;
			for (JSONObject item : store.select("activities", "id", request.get("id"))) {
				activity = item.getString("Type").equals(request.get("Type")) ? item : activity;
			}
			if (activity == null) {
				return StubServer.fail("1002", "活动不存在");
			}
			long seconds = 0;
			if (!activity.getString("end").isEmpty()) {
				long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activity.getString("end")).getTime();
				seconds = Math.max(0, (end - System.currentTimeMillis()) / 1000);
			}
			JSONArray list = new JSONArray();
			for (Object item : activity.getJSONArray("goods")) {
				JSONObject offer = (JSONObject) item;
				JSONObject product = store.find("products", "Id", offer.getString("productId"));
				JSONObject row = new JSONObject(true);
				row.put("productId", product.getIntValue("Id"));
				row.put("title", product.getString("ProductName"));
				row.put("sell_price", offer.getString("price"));
				row.put("market_price", product.getString("SellPrice"));
				row.put("img_url", image(server, product));
				row.put("img_y", image(server, product));
				row.put("TotalSeconds", seconds);
				row.put("sales", product.getString("Sales"));
				row.put("flage", ProductArea.inShop(store, request.storeId(), product.getString("Id")) ? 1 : 0);
				list.add(row);
			}
			JSONArray page = pageOf(list, request.get("pageIndex"), request.get("pageCount"));
			if (page.isEmpty()) {
				return StubServer.envelope("1000", request.get("pageIndex").equals("1") ? "暂无活动商品" : "没有更多商品了", null)
						.fluentPut("TotalCount", list.size());
			}
			return page(list, page, "成功");
		});
		// Search by keyword (in the name or the category's name) and category, sorted and paged.
		server.route("/SearchServer/Search/SearchProduct", request -> {
			List<JSONObject> found = matching(store, request.get("keyword"));
			found.removeIf(product -> !request.get("categoryId").isEmpty() && !product.getString("CateId").equals(request.get("categoryId")));
			String key = request.get("orderBy").equals("SellCount") ? "Sales" : request.get("orderBy").equals("sell_price") ? "SellPrice"
					: request.get("orderBy").equals("update_time") ? "Id" : "Rebates";
			sort(found, key, request.get("sortType").equals("asc"));
			JSONArray list = new JSONArray();
			for (JSONObject product : found) {
				list.add(new JSONObject(true).fluentPut("Id", product.getString("Id")).fluentPut("Title", product.getString("ProductName"))
						.fluentPut("Sell_price", product.getString("SellPrice")).fluentPut("SellCount", product.getString("Sales"))
						.fluentPut("ImgUrl", product.getJSONArray("Images").getString(0)));
			}
			JSONArray page = pageOf(list, request.get("pageIndex"), request.get("pageSize"));
			return page(list, page, !page.isEmpty() ? "成功" : list.isEmpty() ? "没有找到相关商品" : "没有更多商品了");
		});
		// All goods by keyword, by rebate (sequence 1 upwards, else downwards), paged.
		server.route("/ProductServer/Product/SearchWithAllProducts", request -> {
			List<JSONObject> found = matching(store, request.get("keyword"));
			sort(found, "Rebates", request.get("sequence").equals("1"));
			JSONArray list = new JSONArray();
			for (JSONObject product : found) {
				list.add(goods(server, product, request.storeId()));
			}
			return page(list, pageOf(list, request.get("pageIndex"), request.get("pagesize")), list.isEmpty() ? "没有找到相关商品" : "成功");
		});
		// The stores by their paid sales (sort 1 highest first).
		server.route("/StoreServer/Store/GetStoreSalesRanking", request -> {
			List<JSONObject> shops = stores(store);
			Comparator<JSONObject> bySales = Comparator.comparing(shop -> ReportArea.sum(ReportArea.soldOrders(store, shop.getString("id")), "amount"));
			shops.sort(request.get("sort").equals("1") ? bySales.reversed() : bySales);
			JSONArray list = new JSONArray();
			for (JSONObject shop : shops) {
				list.add(new JSONObject(true).fluentPut("id", shop.getString("id")).fluentPut("storename", shop.getString("storeName"))
						.fluentPut("storelogo", shop.getString("storeLogo")).fluentPut("level_icon", "images/level" + shop.getString("levelNo") + ".png"));
			}
			return StubServer.ok(list);
		});
		// A store's page head: what its decoration saved, its paid sales and their amount, its labels and
		// backgrounds.
		server.route("/StoreServer/StoreBackgroundSet/GainStoreInfo", request -> {
			JSONObject shop = shop(store, request.get("storeid"));
			if (shop == null) {
				return StubServer.fail("1002", "店铺不存在");
			}
			String id = shop.getString("id");
			List<JSONObject> sold = ReportArea.soldOrders(store, id);
			JSONObject info = new JSONObject(true);
			info.put("Id", id);
			info.put("StoreName", shop.getString("storeName"));
			info.put("Logo", server.url() + "/" + shop.getString("storeLogo"));
			info.put("storeArea", region(shop));
			info.put("TotalOrder", String.valueOf(sold.size()));
			info.put("SaleAmount", ReportArea.money(ReportArea.sum(sold, "amount")));
			info.put("StoreUrl", server.url() + "/shop/" + id + ".html");
			JSONArray marks = new JSONArray(new ArrayList<Object>(store.select("bookMarks", "StoreId", id)));
			// the chosen background first, then the store's other ones
			List<String> paths = new ArrayList<String>();
			paths.add(text(shop, "defaultStoreBgImg").replaceFirst("^/", ""));
			for (JSONObject image : store.select("storeBackImgs", "storeId", id)) {
				paths.add(image.getString("ImgUrl").replaceFirst("^/", ""));
			}
			JSONArray backgrounds = new JSONArray();
			for (String path : paths) {
				JSONObject image = new JSONObject().fluentPut("ImgUrl", server.url() + "/" + path);
				if (!path.isEmpty() && !backgrounds.contains(image)) {
					backgrounds.add(image);
				}
			}
			return StubServer.ok(new JSONObject(true).fluentPut("StoreInfo", info).fluentPut("ListboBookMarks", marks)
					.fluentPut("ListBackgroundImgs", backgrounds));
		});
		// The categories of the goods on a store's shelf.
		server.route("/ProductServer/Product/GetStoreCategory", request -> {
			JSONArray list = new JSONArray();
			for (JSONObject product : shelf(store, request.get("storeid"))) {
				JSONObject category = store.find("categories", "Id", product.getString("CateId"));
				JSONObject item = new JSONObject(true).fluentPut("id", category.getIntValue("Id")).fluentPut("name", category.getString("Name"));
				if (!list.contains(item)) {
					list.add(item);
				}
			}
			return StubServer.ok(list);
		});
		// A store's page (<id>): its name, region and the goods on its shelf with their prices; a
		// product's page in it (<id>/<productId>): the product's name and price and the store's name.
		server.page("/shop/", ".html", (name, request) -> {
			String[] ids = name.split("/");
			JSONObject shop = shop(store, ids[0]);
			if (shop == null || ids.length > 2) {
				return null;
			}
			if (ids.length == 2) {
				JSONObject product = store.find("products", "Id", ids[1]);
				return product == null ? null : StubServer.html(product.getString("ProductName"),
						Arrays.asList("￥" + product.getString("SellPrice"), shop.getString("storeName")));
			}
			List<String> lines = new ArrayList<String>();
			lines.add(region(shop));
			for (JSONObject product : shelf(store, ids[0])) {
				lines.add(product.getString("ProductName") + " ￥" + product.getString("SellPrice"));
			}
			return StubServer.html(shop.getString("storeName"), lines);
		});
		// A store owner's profile (the caller's without id); what it never filled in is empty.
		server.route("/StoreServer/StoreMasterInfo/GainMyProfileV4", request -> {
			String storeId = request.get("id").isEmpty() ? request.storeId() : request.get("id");
			if (shop(store, storeId) == null) {
				return StubServer.fail("1002", "店铺不存在");
			}
			JSONObject saved = store.find("profiles", "storeId", storeId);
			JSONObject profile = new JSONObject(true);
			for (String key : new String[] {"nickname", "birthday", "weixin", "note", "marry", "occupation", "company", "school",
					"hb_movie", "hb_music", "hb_area", "personaldesc", "email", "realname", "passPort", "incomeRange", "gender"}) {
				profile.put(key, saved == null ? "" : text(saved, key));
			}
			profile.put("isopen", saved == null ? "0" : text(saved, "isopen"));
			profile.put("phoneNumber", ProfileArea.phone(store, storeId));
			return StubServer.ok(profile);
		});
	}

	/** A product as the lists of goods show it, marked (flage) when it is in the store's shop. */
	static JSONObject goods(StubServer server, JSONObject product, String storeId) {
		String image = image(server, product);
		return new JSONObject(true).fluentPut("id", product.getString("Id")).fluentPut("productName", product.getString("ProductName"))
				.fluentPut("productPrice", product.getString("SellPrice")).fluentPut("rebates", product.getString("Rebates"))
				.fluentPut("rebates1", product.getString("Rebates")).fluentPut("sales", product.getString("Sales"))
				.fluentPut("productImage_720_470", image).fluentPut("productImage_300_300", image)
				.fluentPut("previewUrl", server.url() + "/shop/" + storeId + "/" + product.getString("Id") + ".html")
				.fluentPut("flage", ProductArea.inShop(server.store, storeId, product.getString("Id")) ? 1 : 0);
	}

	static String image(StubServer server, JSONObject product) {
		return server.url() + "/" + product.getJSONArray("Images").getString(0);
	}

	/** The reply of one page of a list: the page as Data, the whole list's size as TotalCount. */
	static JSONObject page(JSONArray all, JSONArray page, String message) {
		return StubServer.envelope("1000", message, page).fluentPut("TotalCount", all.size());
	}

	/** Page index (from 1) of the list, size items a page. */
	static JSONArray pageOf(JSONArray list, String index, String size) {
		int count = Integer.parseInt(size);
		int from = (Integer.parseInt(index) - 1) * count;
		return new JSONArray(new ArrayList<Object>(list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()))));
	}

	/** The products whose name, or whose category's name, holds the keyword. */
	static List<JSONObject> matching(Store store, String keyword) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object item : store.list("products")) {
			JSONObject product = (JSONObject) item;
			JSONObject category = store.find("categories", "Id", product.getString("CateId"));
			if (product.getString("ProductName").contains(keyword) || category != null && category.getString("Name").contains(keyword)) {
				found.add(product);
			}
		}
		return found;
	}

	/** Sorts the products by the number in the field, upwards or downwards. */
	static void sort(List<JSONObject> products, String field, boolean upwards) {
		Comparator<JSONObject> order = Comparator.comparing(product -> new BigDecimal(product.getString(field)));
		products.sort(upwards ? order : order.reversed());
	}

	/** Every store: the accounts' and the other ones. */
	static List<JSONObject> stores(Store store) {
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (Object account : store.list("accounts")) {
			shops.add(((JSONObject) account).getJSONObject("store"));
		}
		for (Object shop : store.list("stores")) {
			shops.add((JSONObject) shop);
		}
		return shops;
	}

	static JSONObject shop(Store store, String id) {
		List<JSONObject> found = Store.select(stores(store), "id", id);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The products on the store's shelf, in the order they were put there. */
	static List<JSONObject> shelf(Store store, String storeId) {
		List<JSONObject> products = new ArrayList<JSONObject>();
		for (JSONObject item : store.select("shopGoods", "storeid", storeId)) {
			products.add(store.find("products", "Id", item.getString("productId")));
		}
		return products;
	}

	/** The store's province, city and district, as far as it has them. */
	static String region(JSONObject shop) {
		return (text(shop, "storeProvice") + " " + text(shop, "storeShi") + " " + text(shop, "storeArea")).trim();
	}

	static String text(JSONObject object, String key) {
		return object.getString(key) == null ? "" : object.getString(key);
	}
}
