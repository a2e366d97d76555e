package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * /ProductServer/Product/GetCategory, GetBrandCategory and GetProductLibrary: the category tree, the
 * brands with the categories of their goods, and the product library (the goods not yet in the
 * caller's shop), in pages of LIBRARY_PAGE_SIZE.
 */
public class LibraryArea {
	static final int LIBRARY_PAGE_SIZE = 3;

	static void register(StubServer server) {
		final Store store = server.store;
		// Top categories (Pid "0") with their Childs and the brands that have goods in them.
		server.open("/ProductServer/Product/GetCategory", request -> {
			JSONArray data = new JSONArray();
			for (JSONObject top : store.select("categories", "Pid", "0")) {
				JSONObject item = (JSONObject) top.clone();
				JSONArray childs = new JSONArray();
				JSONArray brands = new JSONArray();
				for (JSONObject child : store.select("categories", "Pid", top.getString("Id"))) {
					childs.add(child);
					for (Object b : store.list("brands")) {
						JSONObject brand = (JSONObject) b;
						if (inCategory(store, brand, child.getString("Id")) && !brands.contains(brandItem(brand))) {
							brands.add(brandItem(brand));
						}
					}
				}
				item.put("Childs", childs);
				item.put("Brands", brands);
				data.add(item);
			}
			return StubServer.ok(data);
		});
		// Each brand with the categories its goods are in.
		server.route("/ProductServer/Product/GetBrandCategory", request -> {
			JSONArray data = new JSONArray();
			for (Object b : store.list("brands")) {
				JSONObject brand = (JSONObject) b;
				JSONArray categorys = new JSONArray();
				for (Object c : store.list("categories")) {
					JSONObject category = (JSONObject) c;
					if (!"0".equals(category.getString("Pid")) && inCategory(store, brand, category.getString("Id"))) {
						categorys.add(new JSONObject(true).fluentPut("Id", category.get("Id")).fluentPut("Name", category.get("Name")));
					}
				}
				data.add(new JSONObject(true).fluentPut("BrandId", brand.get("BrandId"))
						.fluentPut("BrandName", brand.get("BrandName")).fluentPut("Categorys", categorys));
			}
			return StubServer.ok(data);
		});
		// The goods the caller's shop lacks, by brand ("0" or empty: all), category (a child, or a top
		// category for all its children), name, sort (1 stock, 2 rebate, 3 price, 4 sales) and
		// sequence (1 ascending, 0 descending); one page.
		server.route("/ProductServer/Product/GetProductLibrary", request -> {
			String brandId = request.get("brandId");
			String categoryId = request.get("categoryId");
			JSONObject brand = brandId.isEmpty() || "0".equals(brandId) ? null : store.find("brands", "BrandId", brandId);
			List<JSONObject> goods = new ArrayList<JSONObject>();
			for (Object p : store.list("products")) {
				JSONObject product = (JSONObject) p;
				String id = product.getString("Id");
				JSONObject category = store.find("categories", "Id", product.get("CateId"));
				if (ProductArea.inShop(store, request.storeId(), id)
						|| brand != null && !brand.getJSONArray("productIds").contains(id)
						|| !categoryId.isEmpty() && !categoryId.equals(product.getString("CateId"))
								&& (category == null || !categoryId.equals(category.getString("Pid")))
						|| !product.getString("ProductName").contains(request.get("keyWord"))) {
					continue;
				}
				goods.add(product);
			}
			String field = new String[] {null, "Stock", "Rebates", "SellPrice", "Sales"}[Math.max(0,
					Math.min(4, request.get("sort").isEmpty() ? 0 : Integer.parseInt(request.get("sort"))))];
			if (field != null) {
				Comparator<JSONObject> order = Comparator.comparingDouble(product -> product.getDoubleValue(field));
				goods.sort("0".equals(request.get("sequence")) ? order.reversed() : order);
			}
			int page = Integer.parseInt(request.get("pageIndex"));
			JSONArray data = new JSONArray();
			for (int i = (page - 1) * LIBRARY_PAGE_SIZE; i >= 0 && i < Math.min(goods.size(), page * LIBRARY_PAGE_SIZE); i++) {
				JSONObject product = goods.get(i);
				data.add(new JSONObject(true).fluentPut("id", product.get("Id"))
						.fluentPut("productName", product.get("ProductName"))
						.fluentPut("productPrice", product.get("SellPrice")).fluentPut("sales", product.get("Sales"))
						.fluentPut("productImage", server.url() + "/" + product.getJSONArray("Images").getString(0))
						.fluentPut("stock", product.get("Stock")).fluentPut("rebates", product.get("Rebates")));
			}
			return StubServer.ok(data);
		});
	}

	private static boolean inCategory(Store store, JSONObject brand, String categoryId) {
		for (Object id : brand.getJSONArray("productIds")) {
			if (categoryId.equals(store.find("products", "Id", id).getString("CateId"))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject brandItem(JSONObject brand) {
		return new JSONObject(true).fluentPut("Name", brand.get("BrandName")).fluentPut("ImgUrl", brand.get("ImgUrl"));
	}
}
