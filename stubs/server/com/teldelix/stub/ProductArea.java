package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

/**
 * /ProductServer/Product/* and ProductHandle: the goods, their likes, and the goods of my shop; a
 * product's page at /product/<Id>.html and /productdetails.html?pid=<Id>.
 */
public class ProductArea {

	static void register(StubServer server) {
		final Store store = server.store;
		// One product as the detail screen reads it, with whether it is in the caller's shop.
		StubServer.Route detail = request -> {
			JSONObject product = store.find("products", "Id", request.get("id"));
			if (product == null) {
				return StubServer.fail("1002", "商品不存在");
			}
			JSONObject data = new JSONObject(true);
			for (String key : new String[] {"Id", "ProductName", "BusinessPhone", "MarketPrice", "SellPrice", "Rebates",
					"integral", "CateId", "Stock", "Sales", "Skus"}) {
				data.put(key, product.get(key));
			}
			data.put("Superb", String.valueOf(product.getJSONArray("likedBy").size()));
			data.put("IsAdded", inShop(store, request.storeId(), product.getString("Id")) ? 1 : 0);
			String image = server.url() + "/" + product.getJSONArray("Images").getString(0);
			data.put("Url", server.url() + "/product/" + product.getString("Id") + ".html");
			data.put("PreviewUrl", server.url() + "/shop/" + request.storeId() + "/" + product.getString("Id") + ".html");
			data.put("Image_300_300", image);
			JSONArray albums = new JSONArray();
			for (Object path : product.getJSONArray("Images")) {
				albums.add(new JSONObject().fluentPut("thumb_path", server.url() + "/" + path));
			}
			data.put("Albums", albums);
			JSONArray gifts = new JSONArray();
			for (Object id : product.getJSONArray("giftIds")) {
				gifts.add(new JSONObject().fluentPut("ProductName", store.find("products", "Id", id).getString("ProductName")));
			}
			data.put("Gifts", gifts);
			JSONArray relateds = new JSONArray();
			for (Object id : product.getJSONArray("relatedIds")) {
				JSONObject related = store.find("products", "Id", id);
				relateds.add(new JSONObject(true).fluentPut("Id", id)
						.fluentPut("ImageUrl", server.url() + "/" + related.getJSONArray("Images").getString(0))
						.fluentPut("SellPrice", related.getString("SellPrice")));
			}
			data.put("Relateds", relateds);
			return StubServer.ok(data);
		};
		server.route("/ProductServer/Product/GetProductById", detail);
		server.page("/product/", ".html", (name, request) -> page(store.find("products", "Id", name)));
		server.page("/productdetails", ".html", (name, request) -> name.isEmpty() ? page(store.find("products", "Id", request.get("pid")))
				: null);
		// The invitation product (the seed's "invitationProductId"), as GetProductById shows it.
		server.route("/ProductServer/Product/GainInvitationProduct", request -> {
			request.form.put("id", store.data.getString("invitationProductId"));
			return detail.handle(request);
		});
		// The caller likes the product once; answers the new count.
		server.route("/ProductServer/ProductHandle/Zan", request -> {
			JSONObject product = store.find("products", "Id", request.get("id"));
			if (product == null) {
				return StubServer.fail("1002", "商品不存在");
			}
			JSONArray likedBy = product.getJSONArray("likedBy");
			if (likedBy.contains(request.storeId())) {
				return StubServer.fail("1003", "您已经赞过了");
			}
			likedBy.add(request.storeId());
			return StubServer.ok(new JSONObject().fluentPut("curCount", likedBy.size())).fluentPut("Message", "点赞成功");
		});
		// Puts the products ("12,40") into the caller's shop.
		server.route("/ProductServer/Product/AddProducts", request -> {
			String[] ids = request.get("productIds").split(",");
			for (String id : ids) {
				if (store.find("products", "Id", id) == null) {
					return StubServer.fail("1002", "商品不存在");
				}
				if (inShop(store, request.storeId(), id)) {
					return StubServer.fail("1003", "该商品已在您的小店中");
				}
			}
			for (String id : ids) {
				store.list("shopGoods").add(new JSONObject(true).fluentPut("storeid", request.storeId()).fluentPut("productId", id));
			}
			return StubServer.envelope("1000", "已添加到我的小店", null);
		});
	}

	static boolean inShop(Store store, String storeId, String productId) {
		return !Store.select(store.select("shopGoods", "storeid", storeId), "productId", productId).isEmpty();
	}

	/** A product's page: its name and price; null without the product. */
	static byte[] page(JSONObject product) {
		return product == null ? null : StubServer.html(product.getString("ProductName"), Arrays.asList("￥" + product.getString("SellPrice")));
	}
}
