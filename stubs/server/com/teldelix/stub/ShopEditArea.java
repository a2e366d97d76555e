package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /StoreServer/Store/EditStore and /StoreServer/StoreBackgroundSet/*: the caller's shop info, its
 * decoration (region, notice, background, own labels) and its backgrounds. What is saved is the
 * store that login and GainStore answer.
 */
public class ShopEditArea {
	static final int MAX_LABELS = 4;

	static void register(StubServer server) {
		final Store store = server.store;
		// Name, logo (an upload's path, or the address answered before), WeChat, theme, phone shown
		// (1) or hidden (2), other contacts; the logo is answered as its full address.
		server.route("/StoreServer/Store/EditStore", request -> {
			if (request.get("storeName").trim().isEmpty()) {
				return StubServer.fail("1002", "店铺名称不能为空");
			}
			JSONObject shop = request.account.getJSONObject("store");
			shop.put("storeName", request.get("storeName"));
			shop.put("storeLogo", server.path(request.get("StoreLogo")));
			shop.put("weixinNum", request.get("weixinNum"));
			shop.put("themeId", request.get("themeId"));
			shop.put("isShowPhoneNo", Integer.parseInt(request.get("isShowPhoneNo")));
			shop.put("otherContacts", request.get("otherContacts"));
			JSONObject data = new JSONObject(true);
			for (String key : new String[] {"storeName", "weixinNum", "storeLogo", "otherContacts", "isShowPhoneNo"}) {
				data.put(key, shop.get(key));
			}
			data.put("storeLogo", server.address(shop.getString("storeLogo")));
			data.put("themeID", Integer.parseInt(shop.getString("themeId")));
			return StubServer.envelope("1000", "店铺信息已保存", data);
		});
		// The decoration as saved, with the suggested labels (StoreId "0") and the caller's own.
		server.route("/StoreServer/StoreBackgroundSet/GainBackgroundInfo", request -> {
			JSONObject shop = request.account.getJSONObject("store");
			JSONObject info = new JSONObject(true);
			info.put("Id", Integer.parseInt(shop.getString("id")));
			info.put("StoreName", shop.get("storeName"));
			for (String key : new String[] {"storeProvice", "storeShi", "storeArea", "Gonggao"}) {
				info.put(key, shop.getString(key) == null ? "" : shop.getString(key));
			}
			JSONArray marks = new JSONArray();
			marks.addAll(store.select("bookMarks", "StoreId", "0"));
			marks.addAll(store.select("bookMarks", "StoreId", request.storeId()));
			return StubServer.ok(new JSONObject(true).fluentPut("StoreInfo", info).fluentPut("ListboBookMarks", marks));
		});
		// Saves name, notice, region, own labels ("a|b", at most MAX_LABELS) and, unless 0, the
		// chosen one of the caller's backgrounds.
		server.route("/StoreServer/StoreBackgroundSet/SaveBackgroundInfo", request -> {
			if (request.get("storeName").isEmpty() || request.get("stroeGongGao").isEmpty()) {
				return StubServer.fail("1002", "店铺名称和公告不能为空");
			}
			String[] labels = request.get("bookMarkName").isEmpty() ? new String[0] : request.get("bookMarkName").split("\\|");
			if (labels.length > MAX_LABELS) {
				return StubServer.fail("1003", "最多只能添加" + MAX_LABELS + "个标签");
			}
			JSONObject background = null;
			if (!"0".equals(request.get("backgroundImgId"))) {
				background = Store.select(store.select("storeBackImgs", "storeId", request.storeId()), "id",
						request.get("backgroundImgId")).stream().findFirst().orElse(null);
				if (background == null) {
					return StubServer.fail("1002", "背景图不存在");
				}
			}
			JSONObject shop = request.account.getJSONObject("store");
			shop.put("storeName", request.get("storeName"));
			shop.put("Gonggao", request.get("stroeGongGao"));
			shop.put("storeProvice", request.get("storeProvice"));
			shop.put("storeShi", request.get("storeShi"));
			shop.put("storeArea", request.get("storeArea"));
			if (background != null) {
				shop.put("defaultStoreBgImg", background.getString("ImgUrl"));
			}
			store.list("bookMarks").removeAll(store.select("bookMarks", "StoreId", request.storeId()));
			for (String label : labels) {
				store.list("bookMarks").add(new JSONObject(true).fluentPut("StoreId", request.storeId()).fluentPut("BookName", label));
			}
			return StubServer.envelope("1000", "保存成功", null);
		});
		// The caller's backgrounds.
		server.route("/StoreServer/StoreBackgroundSet/GainAllMyBackImg", request -> {
			JSONArray data = new JSONArray();
			for (JSONObject image : store.select("storeBackImgs", "storeId", request.storeId())) {
				data.add(item(image));
			}
			return StubServer.ok(data);
		});
		// Registers an uploaded picture (imgurl = the upload's path) as one of the caller's backgrounds.
		server.route("/StoreServer/StoreBackgroundSet/UploadSetNewBackImg", request -> {
			if (store.file(request.get("imgurl")) == null) {
				return StubServer.fail("1002", "图片不存在");
			}
			JSONObject image = new JSONObject(true).fluentPut("id", store.nextId("storeBackImgs"))
					.fluentPut("storeId", request.storeId()).fluentPut("ImgUrl", request.get("imgurl"));
			store.list("storeBackImgs").add(image);
			return StubServer.ok(item(image));
		});
	}

	private static JSONObject item(JSONObject image) {
		return new JSONObject(true).fluentPut("ID", image.getString("id")).fluentPut("ImgUrl", image.get("ImgUrl"));
	}
}
