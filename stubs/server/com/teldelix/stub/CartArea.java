package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.List;

/**
 * /ProductServer/ShopCart/*: the caller's cart. A line holds a product, its spec (skuid), the shop it
 * is bought through (storeid) and the count; a product's gifts ride along as type "2" lines.
 */
public class CartArea {

	static void register(StubServer server) {
		final Store store = server.store;
		server.route("/ProductServer/ShopCart/GainCartList", request -> StubServer.ok(cart(server, request)));
		// Adds the count to the line of the same product, spec and shop, or opens a new line.
		server.route("/ProductServer/ShopCart/AddToShopCart", request -> {
			JSONObject product = store.find("products", "Id", request.get("productId"));
			if (product == null) {
				return StubServer.fail("1002", "商品不存在");
			}
			int num = Integer.parseInt(request.get("Num"));
			JSONObject line = line(store, request, request.get("productId"), request.get("skuid"), request.get("storeId"));
			int count = num + (line == null ? 0 : line.getIntValue("goodsnum"));
			if (num < 1 || count > product.getIntValue("Stock")) {
				return StubServer.fail("1004", "库存不足");
			}
			if (line == null) {
				line = new JSONObject(true);
				line.put("id", store.nextId("cartLines"));
				line.put("owner", request.storeId());
				line.put("goodsid", product.getString("Id"));
				line.put("skuid", request.get("skuid"));
				line.put("storeid", request.get("storeId"));
				line.put("type", "1");
				line.put("parentid", "0");
				store.list("cartLines").add(line);
				for (Object giftId : product.getJSONArray("giftIds")) {
					JSONObject gift = (JSONObject) line.clone();
					gift.put("id", store.nextId("cartLines"));
					gift.put("goodsid", giftId);
					gift.put("skuid", "0");
					gift.put("type", "2");
					gift.put("parentid", line.getString("id"));
					store.list("cartLines").add(gift);
				}
			}
			setCount(store, line, count);
			return StubServer.envelope("1000", "已加入购物车", "1".equals(request.get("isReturnDataList")) ? cart(server, request) : null);
		});
		// One more ("add") or one less ("plus") of a line; answers the cart.
		server.route("/ProductServer/ShopCart/ModifyPrpductNum", request -> {
			JSONObject line = line(store, request, request.get("productId"), request.get("skuid"), null);
			if (line == null) {
				return StubServer.fail("1002", "购物车中没有该商品");
			}
			int count = line.getIntValue("goodsnum") + ("add".equals(request.get("type")) ? 1 : -1);
			JSONObject fail = setChecked(store, line, count);
			return fail != null ? fail : StubServer.envelope("1000", "修改成功", cart(server, request));
		});
		server.route("/ProductServer/ShopCart/SetPrpductNum", request -> {
			JSONObject line = line(store, request, request.get("productId"), request.get("skuid"), null);
			if (line == null) {
				return StubServer.fail("1002", "购物车中没有该商品");
			}
			JSONObject fail = setChecked(store, line, Integer.parseInt(request.get("num")));
			return fail != null ? fail : StubServer.envelope("1000", "修改成功", null);
		});
		// Removes the lines ("12,34") and their gifts.
		server.route("/ProductServer/ShopCart/ClearShopCartByProductId", request -> {
			int removed = 0;
			for (String id : request.get("productId").split(",")) {
				removed += remove(store, request, id);
			}
			return removed == 0 ? StubServer.fail("1002", "购物车中没有该商品") : StubServer.envelope("1000", "删除成功", null);
		});
		server.route("/ProductServer/ShopCart/ClearShopCart", request -> {
			store.list("cartLines").removeIf(item -> ((JSONObject) item).getString("owner").equals(request.storeId()));
			return StubServer.envelope("1000", "购物车已清空", null);
		});
	}

	/** The caller's cart as GainCartList answers it. */
	static JSONObject cart(StubServer server, StubServer.Request request) {
		Store store = server.store;
		JSONArray list = new JSONArray();
		BigDecimal total = BigDecimal.ZERO;
		for (JSONObject line : store.select("cartLines", "owner", request.storeId())) {
			JSONObject product = store.find("products", "Id", line.getString("goodsid"));
			JSONObject shop = null;
			for (Object account : store.list("accounts")) {
				JSONObject s = ((JSONObject) account).getJSONObject("store");
				shop = s.getString("id").equals(line.getString("storeid")) ? s : shop;
			}
			JSONObject row = new JSONObject(true);
			row.putAll(line);
			row.remove("owner");
			row.put("storeName", shop == null ? "商城自营" : shop.getString("storeName"));
			row.put("title", product.getString("ProductName"));
			row.put("img_url", server.url() + "/" + product.getJSONArray("Images").getString(0));
			row.put("currentPrice", line.getString("type").equals("2") ? "0.00" : product.getString("SellPrice"));
			row.put("fav_profit", "0.00");
			row.put("Integral", product.getString("integral"));
			JSONObject sku = sku(product, line.getString("skuid"));
			for (String spec : new String[] {"unit", "color", "package"}) {
				row.put(spec + "_id", sku.getString(spec + "_id") == null ? "0" : sku.getString(spec + "_id"));
				row.put(spec + "_basetitle", sku.getString(spec + "_basetitle") == null ? "" : sku.getString(spec + "_basetitle"));
				row.put(spec + "_title", sku.getString(spec + "_title") == null ? "" : sku.getString(spec + "_title"));
			}
			total = total.add(new BigDecimal(row.getString("currentPrice")).multiply(new BigDecimal(line.getIntValue("goodsnum"))));
			list.add(row);
		}
		return new JSONObject(true).fluentPut("totalPrice", total.setScale(2, RoundingMode.HALF_UP).toPlainString()).fluentPut("CartList", list);
	}

	/** The product's spec of this id; an empty one when it has none. */
	static JSONObject sku(JSONObject product, String skuid) {
		List<JSONObject> skus = Store.select(product.getJSONArray("Skus"), "skuid", skuid);
		return skus.isEmpty() ? new JSONObject() : skus.get(0);
	}

	/** The caller's main line of this product and spec (and shop, when given), or null. */
	static JSONObject line(Store store, StubServer.Request request, String goodsid, String skuid, String storeid) {
		for (JSONObject line : store.select("cartLines", "owner", request.storeId())) {
			if (line.getString("type").equals("1")
					&& line.getString("goodsid").equals(goodsid) && line.getString("skuid").equals(skuid)
					&& (storeid == null || line.getString("storeid").equals(storeid))) {
				return line;
			}
		}
		return null;
	}

	/** Sets the count of a line within 1 and the stock; a failure reply when it is outside. */
	private static JSONObject setChecked(Store store, JSONObject line, int count) {
		if (count < 1) {
			return StubServer.fail("1004", "数量不能小于1");
		}
		if (count > store.find("products", "Id", line.getString("goodsid")).getIntValue("Stock")) {
			return StubServer.fail("1004", "库存不足");
		}
		setCount(store, line, count);
		return null;
	}

	/** Sets the count of a main line and of its gifts. */
	private static void setCount(Store store, JSONObject line, int count) {
		line.put("goodsnum", String.valueOf(count));
		for (JSONObject gift : store.select("cartLines", "parentid", line.getString("id"))) {
			gift.put("goodsnum", String.valueOf(count));
		}
	}

	/** Removes the caller's line of this id and the lines that hang on it; answers how many went. */
	static int remove(Store store, StubServer.Request request, String id) {
		int removed = 0;
		for (Iterator<Object> it = store.list("cartLines").iterator(); it.hasNext(); ) {
			JSONObject line = (JSONObject) it.next();
			if (line.getString("owner").equals(request.storeId())
					&& (line.getString("id").equals(id) || line.getString("parentid").equals(id))) {
				it.remove();
				removed++;
			}
		}
		return removed;
	}
}
