package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The wish wall (URL_WISH + /api/Wish/*): wishes ("wishes": id, ownerID, ownerName, ownerPortrait,
 * wishTitle, wishContent, images, the product wished for, createTime), likes ("wishLikes": wishID,
 * likerID), comments ("wishComments") and the gifts one may wish for ("wishGifts": a product and
 * the likes it takes). IfLiked is the caller's own like; likeCount counts the likers. A wish's page
 * is at /wish/<id>.html.
 */
public class WishArea {

	static void register(StubServer server) {
		final Store store = server.store;
		server.route("/api/Wish/WishingProduct", request -> {
			JSONArray gifts = new JSONArray();
			for (Object item : store.list("wishGifts")) {
				JSONObject gift = (JSONObject) item;
				JSONObject product = store.find("products", "Id", gift.getString("productId"));
				String image = server.url() + "/" + product.getJSONArray("Images").getString(0);
				gifts.add(new JSONObject(true).fluentPut("id", product.getString("Id"))
						.fluentPut("productName", product.getString("ProductName")).fluentPut("LikeNumGoal", gift.getString("LikeNumGoal"))
						.fluentPut("productPrice", product.getString("SellPrice")).fluentPut("productImage_300_300", image)
						.fluentPut("productImage", image).fluentPut("url", "http://www.store.example/productdetails.html?pid=" + product.getString("Id")));
			}
			return StubServer.ok(gifts);
		});
		// Newest first; ownerID "" lists everyone's.
		server.route("/api/Wish/WishList", request -> {
			List<JSONObject> wishes = new ArrayList<JSONObject>();
			for (Object item : store.list("wishes")) {
				JSONObject wish = (JSONObject) item;
				if (request.get("ownerID").isEmpty() || request.get("ownerID").equals(wish.getString("ownerID"))) {
					wishes.add(0, wish);
				}
			}
			int size = Integer.parseInt(request.get("pageSize")), from = (Integer.parseInt(request.get("pageIndex")) - 1) * size;
			JSONArray page = new JSONArray();
			for (JSONObject wish : wishes.subList(Math.min(from, wishes.size()), Math.min(from + size, wishes.size()))) {
				JSONArray images = wish.getJSONArray("images");
				page.add(new JSONObject(true).fluentPut("wishID", wish.getString("id")).fluentPut("ownerID", wish.getString("ownerID"))
						.fluentPut("ownerName", wish.getString("ownerName")).fluentPut("ownerPortrait", wish.getString("ownerPortrait"))
						.fluentPut("coverPic", images.isEmpty() ? "" : images.getString(0)).fluentPut("IfLiked", liked(store, wish, request))
						.fluentPut("createTime", wish.getString("createTime")).fluentPut("wishTitle", wish.getString("wishTitle"))
						.fluentPut("wishContent", wish.getString("wishContent")).fluentPut("likeCount", likes(store, wish).size()));
			}
			return StubServer.ok(page);
		});
		server.route("/api/Wish/WishDetail", request -> {
			JSONObject wish = store.find("wishes", "id", request.get("wishID"));
			if (wish == null) {
				return StubServer.fail("1002", "心愿不存在");
			}
			JSONArray commenters = new JSONArray();
			commenters.addAll(store.select("wishComments", "wishID", wish.getString("id")));
			JSONObject detail = new JSONObject(true);
			detail.put("OwnerPortrait", wish.getString("ownerPortrait"));
			detail.put("OwnerName", wish.getString("ownerName"));
			detail.put("ProductId", wish.getString("productID"));
			detail.put("IfLiked", liked(store, wish, request));
			detail.put("ProductDetailUrl", wish.getString("productDetailUrl"));
			detail.put("ProductName", wish.getString("productName"));
			detail.put("ProductOldPrice", wish.getString("productOldPrice"));
			detail.put("ProductPrice", wish.getString("productPrice"));
			detail.put("ProductImage", wish.getString("productImage"));
			detail.put("Images", wish.getJSONArray("images"));
			detail.put("LikeCount", likes(store, wish).size());
			detail.put("WishTime", wish.getString("createTime"));
			detail.put("WishContent", wish.getString("wishContent"));
			detail.put("CommenterList", commenters);
			detail.put("WishShareUrl", server.url() + "/wish/" + wish.getString("id") + ".html");
			return StubServer.ok(detail);
		});
		// A wish's page: its owner, text, the product wished for and the likes.
		server.page("/wish/", ".html", (name, request) -> {
			JSONObject wish = store.find("wishes", "id", name);
			return wish == null ? null : StubServer.html(wish.getString("ownerName"), Arrays.asList(wish.getString("wishContent"),
					wish.getString("productName"), likes(store, wish).size() + "人点赞"));
		});
		// isLike "true" adds the liker's like, "false" takes it back; answers the new count.
		server.route("/api/Wish/WishPraise", request -> {
			JSONObject wish = store.find("wishes", "id", request.get("wishID"));
			if (wish == null) {
				return StubServer.fail("1002", "心愿不存在");
			}
			store.list("wishLikes").removeAll(Store.select(likes(store, wish), "likerID", request.get("likerID")));
			if (Boolean.parseBoolean(request.get("isLike"))) {
				store.list("wishLikes").add(new JSONObject(true).fluentPut("wishID", wish.getString("id")).fluentPut("likerID", request.get("likerID")));
			}
			return StubServer.envelope("1000", "操作成功", new JSONObject(true).fluentPut("wishID", wish.getString("id"))
					.fluentPut("likeCount", likes(store, wish).size()));
		});
		// Only the owner may delete; the answer carries no Data.
		server.route("/api/Wish/WishDelete", request -> {
			JSONObject wish = store.find("wishes", "id", request.get("wishID"));
			if (wish == null || !wish.getString("ownerID").equals(request.storeId())) {
				return StubServer.fail("1002", "心愿不存在");
			}
			store.list("wishes").remove(wish);
			store.list("wishLikes").removeAll(likes(store, wish));
			store.list("wishComments").removeAll(store.select("wishComments", "wishID", wish.getString("id")));
			return StubServer.envelope("1000", "删除成功", null);
		});
		// The owner is the caller; a wish needs its text and at least one picture.
		server.route("/api/Wish/WishAdd", request -> {
			JSONObject shop = request.account.getJSONObject("store");
			if (!request.get("ownerID").equals(request.storeId())) {
				return StubServer.fail("1003", "许愿人不符");
			}
			if (request.get("wishContent").trim().isEmpty()) {
				return StubServer.fail("1005", "请填写心愿内容");
			}
			if (request.get("images").trim().isEmpty()) {
				return StubServer.fail("1005", "请上传心愿图片");
			}
			JSONObject wish = new JSONObject(true);
			wish.put("id", store.nextId("wishes"));
			wish.put("ownerID", request.storeId());
			wish.put("ownerName", request.get("ownerName"));
			wish.put("ownerPortrait", shop.getString("storeLogo"));
			for (String field : new String[] {"wishTitle", "wishContent", "productID", "productName", "productPrice",
					"productOldPrice", "productImage", "productDetailUrl"}) {
				wish.put(field, request.get(field));
			}
			// kept without the upload's leading "/", as the other pictures: the app puts its base address, ending in "/", before them
			wish.put("images", new JSONArray(new ArrayList<Object>(Arrays.asList(request.get("images").replaceAll("(^|,)/", "$1").split(",")))));
			wish.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			store.list("wishes").add(wish);
			return StubServer.envelope("1000", "许愿成功", new JSONObject().fluentPut("wishID", wish.getString("id")));
		});
		// The caller comments (or replies to toUserID) on a wish.
		server.route("/api/Wish/WishComment", request -> {
			JSONObject wish = store.find("wishes", "id", request.get("wishID"));
			if (wish == null) {
				return StubServer.fail("1002", "心愿不存在");
			}
			if (request.get("content").trim().isEmpty()) {
				return StubServer.fail("1005", "请输入评论内容");
			}
			JSONObject shop = request.account.getJSONObject("store");
			JSONObject comment = new JSONObject(true).fluentPut("id", store.nextId("wishComments")).fluentPut("wishID", wish.getString("id"))
					.fluentPut("commenterID", request.storeId()).fluentPut("commenterName", shop.getString("storeName"))
					.fluentPut("portrait", shop.getString("storeLogo")).fluentPut("content", request.get("content"))
					.fluentPut("toUserID", request.get("toUserID"));
			store.list("wishComments").add(comment);
			return StubServer.envelope("1000", "评论成功", comment);
		});
	}

	private static List<JSONObject> likes(Store store, JSONObject wish) {
		return store.select("wishLikes", "wishID", wish.getString("id"));
	}

	private static boolean liked(Store store, JSONObject wish, StubServer.Request request) {
		return !Store.select(likes(store, wish), "likerID", request.storeId()).isEmpty();
	}
}
