package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The show-off wall (URL_WISH + /api/ShareOrder/*): posts of bought goods ("shareOrders": id,
 * owner, content, images, the product, time; a post's page at /shareorder/<id>.html) and their
 * comments ("shareComments"); and /OrderServer/Order/GainUserShareOrderList, the lines of the
 * caller's paid purchases (status "2" to "4", no customer) that a post may show.
 */
public class ShareOrderArea {

	static void register(StubServer server) {
		final Store store = server.store;
		server.route("/OrderServer/Order/GainUserShareOrderList", request -> {
			JSONArray lines = new JSONArray();
			for (JSONObject order : store.select("orders", "storeId", request.storeId())) {
				if ("234".contains(order.getString("status")) && !order.containsKey("customer") && order.getJSONArray("products") != null) {
					for (Object item : order.getJSONArray("products")) {
						JSONObject line = (JSONObject) item;
						JSONObject product = store.find("products", "Id", line.getString("productid"));
						lines.add(new JSONObject(true).fluentPut("id", line.getString("productid"))
								.fluentPut("goodpic", server.url() + "/" + product.getJSONArray("Images").getString(0))
								.fluentPut("title", line.getString("productName")).fluentPut("price", line.getString("unitprice"))
								.fluentPut("description", "订单号：" + order.getString("orderNo")).fluentPut("quantity", line.getString("quantum")));
					}
				}
			}
			int size = Integer.parseInt(request.get("pagesize")), from = (Integer.parseInt(request.get("pageindex")) - 1) * size;
			return StubServer.ok(new JSONArray(lines.subList(Math.min(from, lines.size()), Math.min(from + size, lines.size()))));
		});
		// Newest first; ownerID "" lists everyone's.
		server.route("/api/ShareOrder/ShareOrderList", request -> {
			List<JSONObject> posts = new ArrayList<JSONObject>();
			for (Object item : store.list("shareOrders")) {
				JSONObject post = (JSONObject) item;
				if (request.get("ownerID").isEmpty() || request.get("ownerID").equals(post.getString("ownerID"))) {
					posts.add(0, post);
				}
			}
			int size = Integer.parseInt(request.get("pageSize")), from = (Integer.parseInt(request.get("pageIndex")) - 1) * size;
			JSONArray page = new JSONArray();
			for (JSONObject post : posts.subList(Math.min(from, posts.size()), Math.min(from + size, posts.size()))) {
				JSONObject item = summary(server, post);
				List<JSONObject> comments = store.select("shareComments", "shareOrderID", post.getString("id"));
				item.put("commentsCount", comments.size());
				item.put("commenterList", portraits(comments));
				item.put("ownerUrl", server.url() + "/shop/" + post.getString("ownerID") + ".html");
				page.add(item);
			}
			return StubServer.ok(page);
		});
		// A post's page: its owner, text and product with its price.
		server.page("/shareorder/", ".html", (name, request) -> {
			JSONObject post = store.find("shareOrders", "id", name);
			return post == null ? null : StubServer.html(post.getString("ownerName"), Arrays.asList(post.getString("content"),
					post.getString("productName") + " ￥" + post.getString("productPrice")));
		});
		server.route("/api/ShareOrder/ShareOrderDetail", request -> {
			JSONObject post = store.find("shareOrders", "id", request.get("shareOrderID"));
			if (post == null) {
				return StubServer.fail("1002", "晒单不存在");
			}
			JSONObject detail = summary(server, post);
			detail.put("productPrice", post.getString("productPrice"));
			detail.put("images", post.getJSONArray("images"));
			detail.put("CommenterList", portraits(store.select("shareComments", "shareOrderID", post.getString("id"))));
			detail.put("productID", post.getString("productID"));
			detail.put("ownerID", post.getString("ownerID"));
			return StubServer.ok(detail);
		});
		server.route("/api/ShareOrder/CommentList", request -> {
			JSONArray comments = new JSONArray();
			for (JSONObject comment : store.select("shareComments", "shareOrderID", request.get("shareOrderID"))) {
				comments.add(new JSONObject(true).fluentPut("portrait", comment.getString("portrait")).fluentPut("content", comment.getString("content")));
			}
			return StubServer.ok(comments);
		});
		server.route("/api/ShareOrder/CommentAdd", request -> {
			JSONObject post = store.find("shareOrders", "id", request.get("shareOrderID"));
			if (post == null) {
				return StubServer.fail("1002", "晒单不存在");
			}
			if (request.get("content").trim().isEmpty()) {
				return StubServer.fail("1005", "请输入评论内容");
			}
			JSONObject comment = new JSONObject(true).fluentPut("shareOrderID", post.getString("id")).fluentPut("ownerID", request.storeId())
					.fluentPut("ownerName", request.get("ownerName")).fluentPut("portrait", request.account.getJSONObject("store").getString("storeLogo"))
					.fluentPut("content", request.get("content"));
			store.list("shareComments").add(comment);
			return StubServer.envelope("1000", "评论成功", comment);
		});
		// A post needs its summary, a product and at least one picture; its owner is the caller.
		server.route("/api/ShareOrder/ShareOrderAdd", request -> {
			for (String field : new String[] {"content", "productID", "images"}) {
				if (request.get(field).trim().isEmpty()) {
					return StubServer.fail("1005", "请填写晒单总结、商品和图片");
				}
			}
			JSONObject shop = request.account.getJSONObject("store");
			JSONObject post = new JSONObject(true);
			post.put("id", store.nextId("shareOrders"));
			post.put("ownerID", request.storeId());
			post.put("ownerName", shop.getString("storeName"));
			post.put("ownerPortrait", shop.getString("storeLogo"));
			for (String field : new String[] {"title", "content", "productID", "productPic", "productName", "productPrice"}) {
				post.put(field, request.get(field));
			}
			// kept without the upload's leading "/", as the other pictures: the app puts its base address, ending in "/", before them
			post.put("images", new JSONArray(new ArrayList<Object>(Arrays.asList(request.get("images").replaceAll("(^|,)/", "$1").split(",")))));
			post.put("shareOrderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			store.list("shareOrders").add(post);
			return StubServer.envelope("1000", "晒单成功", new JSONObject().fluentPut("shareOrderID", post.getString("id")));
		});
	}

	/** What both the list and the detail show of a post. */
	private static JSONObject summary(StubServer server, JSONObject post) {
		JSONArray images = post.getJSONArray("images");
		return new JSONObject(true).fluentPut("shareOrderID", post.getString("id")).fluentPut("shareOrderTime", post.getString("shareOrderTime"))
				.fluentPut("shareOrderContent", post.getString("content")).fluentPut("coverPic", images.isEmpty() ? "" : images.getString(0))
				.fluentPut("ownerName", post.getString("ownerName")).fluentPut("ownerPortrait", post.getString("ownerPortrait"))
				.fluentPut("productPic", post.getString("productPic")).fluentPut("productName", post.getString("productName"))
				.fluentPut("shareUrl", server.url() + "/shareorder/" + post.getString("id") + ".html");
	}

	private static JSONArray portraits(List<JSONObject> comments) {
		JSONArray portraits = new JSONArray();
		for (JSONObject comment : comments) {
			portraits.add(new JSONObject().fluentPut("portrait", comment.getString("portrait")));
		}
		return portraits;
	}
}
