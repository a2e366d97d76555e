package com.teldelix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The shopkeeper's photo wall and profile: /StoreServer/Store/GainPersonalImage, AddPersonalImage
 * (uploaded "path|thumb" pairs), DelPersonalImage (pic_ids), SetStoreLogo (an uploaded path becomes
 * the store's logo) and /StoreServer/StoreMasterInfo/ModifyProfileV4 (the profile GainMyProfileV4
 * answers). "personalImages": pic_id, storeId, path, thumb.
 */
public class PhotoArea {
	private static final String[] PROFILE = {"nickname", "birthday", "weixin", "note", "marry", "occupation", "company",
			"school", "hb_movie", "hb_music", "hb_area", "personaldesc", "isopen"};

	static void register(StubServer server) {
		final Store store = server.store;
		server.route("/StoreServer/Store/GainPersonalImage", request -> {
			JSONArray list = new JSONArray();
			for (JSONObject image : store.select("personalImages", "storeId", request.storeId())) {
				list.add(new JSONObject(true).fluentPut("pic_id", image.getString("pic_id"))
						.fluentPut("thumbnail_url", server.url() + image.getString("thumb")).fluentPut("pic_url", server.url() + image.getString("path")));
			}
			return StubServer.ok(list);
		});
		server.route("/StoreServer/Store/AddPersonalImage", request -> {
			JSONArray photos = JSON.parseArray(request.get("photos"));
			if (photos == null || photos.isEmpty()) {
				return StubServer.fail("1005", "没有图片");
			}
			for (Object photo : photos) {
				String[] parts = photo.toString().split("\\|");
				if (parts.length != 2 || store.file(parts[0]) == null) {
					return StubServer.fail("1002", "图片不存在");
				}
			}
			for (Object photo : photos) {
				String[] parts = photo.toString().split("\\|");
				int id = store.nextId("personalImages");
				store.list("personalImages").add(new JSONObject(true).fluentPut("id", id).fluentPut("pic_id", String.valueOf(id))
						.fluentPut("storeId", request.storeId()).fluentPut("path", parts[0]).fluentPut("thumb", parts[1]));
			}
			return StubServer.envelope("1000", "添加成功", null);
		});
		server.route("/StoreServer/Store/DelPersonalImage", request -> {
			JSONArray ids = JSON.parseArray(request.get("pic_ids"));
			int removed = 0;
			for (Object id : ids == null ? new JSONArray() : ids) {
				JSONObject image = Store.select(store.select("personalImages", "storeId", request.storeId()), "pic_id", id).stream()
						.findFirst().orElse(null);
				removed += image != null && store.list("personalImages").remove(image) ? 1 : 0;
			}
			return removed == 0 ? StubServer.fail("1002", "图片不存在") : StubServer.envelope("1000", "删除成功", null);
		});
		server.route("/StoreServer/Store/SetStoreLogo", request -> {
			String path = request.get("logo_url");
			if (store.file(path) == null) {
				return StubServer.fail("1002", "图片不存在");
			}
			request.account.getJSONObject("store").put("storeLogo", path.substring(1));
			return StubServer.envelope("1000", "设置成功", null);
		});
		server.route("/StoreServer/StoreMasterInfo/ModifyProfileV4", request -> {
			if (request.get("nickname").trim().isEmpty()) {
				return StubServer.fail("1005", "请填写昵称");
			}
			JSONObject profile = store.find("profiles", "storeId", request.storeId());
			if (profile == null) {
				profile = new JSONObject(true).fluentPut("storeId", request.storeId());
				store.list("profiles").add(profile);
			}
			for (String key : PROFILE) {
				profile.put(key, request.get(key));
			}
			return StubServer.envelope("1000", "修改成功", null);
		});
	}
}
