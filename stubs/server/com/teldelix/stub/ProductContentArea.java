package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A product's content: buyers' comments (/ProductServer/Comments/*), experience posts and
 * questions (both "faqs": type 1 is an experience post with a score, type 2 a question), the tags
 * a post may carry and the comment types that group posts by score.
 */
public class ProductContentArea {

	static void register(StubServer server) {
		final Store store = server.store;
		// One page of a product's comments, newest first.
		server.route("/ProductServer/Comments/ReturnCommentsPageListByProductId", request -> page(
				store.select("productComments", "productid", request.get("productid")), request));
		// The number of a product's experience posts in each comment type: all, like, neutral, dislike.
		server.route("/ProductServer/Product/GetCommentType", request -> {
			List<JSONObject> posts = store.select("productFaqs", "articleid", request.get("articleId"));
			JSONArray data = new JSONArray();
			for (Object item : store.list("commentTypes")) {
				JSONObject type = (JSONObject) item;
				JSONObject count = new JSONObject(true);
				count.put("name", type.getString("name"));
				count.put("count", ofType(Store.select(posts, "type", "1"), type).size());
				data.add(count);
			}
			return StubServer.ok(data);
		});
		// The tags of a product category.
		server.route("/ProductServer/Product/GetTags", request -> {
			JSONArray data = new JSONArray();
			for (JSONObject item : store.select("productTags", "categoryId", request.get("categoryid"))) {
				JSONObject tag = new JSONObject(true);
				tag.put("id", item.get("id"));
				tag.put("tagsName", item.getString("tagsName"));
				data.add(tag);
			}
			return StubServer.ok(data);
		});
		// One page of a product's posts of one type ("1" experience, "2" questions), newest first;
		// experience posts only of the comment type pjtype.
		server.route("/ProductServer/Product/GetFaqListByArticleId", request -> {
			List<JSONObject> posts = Store.select(store.select("productFaqs", "articleid", request.get("articleid")),
					"type", request.get("type"));
			if ("1".equals(request.get("type"))) {
				JSONArray types = store.list("commentTypes");
				int pjtype = request.get("pjtype").matches("\\d+") ? Integer.parseInt(request.get("pjtype")) : -1;
				if (pjtype < 0 || pjtype >= types.size()) {
					return StubServer.fail("1001", "评价类型有误");
				}
				posts = ofType(posts, types.getJSONObject(pjtype));
			}
			return page(posts, request);
		});
		// Adds an experience post (type 1, score 1-5, tag ids, upload paths) or a question (type 2).
		server.route("/ProductServer/Product/AddFaq", request -> {
			String type = request.get("type");
			if (request.get("articleid").isEmpty()) {
				return StubServer.fail("1001", "缺少商品编号");
			}
			if (request.get("question").trim().isEmpty()) {
				return StubServer.fail("1001", "内容不能为空");
			}
			if (!type.equals("1") && !type.equals("2")) {
				return StubServer.fail("1001", "类型有误");
			}
			int score = request.get("score").matches("\\d") ? Integer.parseInt(request.get("score")) : -1;
			if (type.equals("1") ? score < 1 || score > 5 : score != 0) {
				return StubServer.fail("1001", "评分有误");
			}
			StringBuilder tagNames = new StringBuilder();
			for (String id : request.get("tags").split(",")) {
				if (id.isEmpty()) {
					continue;
				}
				JSONObject tag = store.find("productTags", "id", id);
				if (tag == null) {
					return StubServer.fail("1001", "标签不存在");
				}
				tagNames.append(tagNames.length() > 0 ? "," : "").append(tag.getString("tagsName"));
			}
			JSONObject post = new JSONObject(true);
			post.put("id", store.nextId("productFaqs"));
			post.put("articleid", request.get("articleid"));
			post.put("type", type);
			post.put("question", request.get("question").trim());
			post.put("score", score);
			post.put("tags", request.get("tags"));
			post.put("tagNames", tagNames.toString());
			post.put("images", request.get("images"));
			post.put("isBuy", request.get("isBuy"));
			post.put("questionType", request.get("questionType"));
			post.put("storeId", request.storeId());
			post.put("userName", request.get("userName").isEmpty() ? request.account.getString("username")
					: request.get("userName"));
			post.put("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			store.list("productFaqs").add(0, post);
			return StubServer.envelope("1000", "发布成功", post);
		});
	}

	/** The posts whose score lies within the comment type's minScore..maxScore. */
	private static List<JSONObject> ofType(List<JSONObject> posts, JSONObject type) {
		List<JSONObject> selected = new ArrayList<JSONObject>();
		for (JSONObject item : posts) {
			int score = item.getIntValue("score");
			if (score >= type.getIntValue("minScore") && score <= type.getIntValue("maxScore")) {
				selected.add(item);
			}
		}
		return selected;
	}

	/** The page asked for by pageindex (from 1) and pagesize, with the TotalCount of the list. */
	private static JSONObject page(List<JSONObject> list, StubServer.Request request) {
		if (!request.get("pageindex").matches("[1-9]\\d*") || !request.get("pagesize").matches("[1-9]\\d*")) {
			return StubServer.fail("1001", "分页参数有误");
		}
		int size = Integer.parseInt(request.get("pagesize"));
		int from = Math.min(list.size(), (Integer.parseInt(request.get("pageindex")) - 1) * size);
		JSONObject reply = StubServer.ok(new JSONArray(new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + size)))));
		reply.put("TotalCount", list.size());
		return reply;
	}
}
