package com.teldelix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * /TaskPush/Task/*: promotion tasks ("tasks": Id, productId, Task_Img, Task_Rabates per piece sold,
 * Task_Begintime, Task_Num = the claims left, strategies [{Id, Title, Body}]) and who claimed
 * which ("taskClaims": taskId, storeId, GetTime). A claim takes one of the task's stock and moves
 * it from the caller's new tasks to its ongoing ones. The task and strategy pages are served at
 * /task/<Id>.html and /strategy/<taskId>_<Id>.html.
 */
public class TaskArea {

	static void register(StubServer server) {
		final Store store = server.store;
		for (Object item : store.list("tasks")) {
			JSONObject task = (JSONObject) item;
			JSONObject product = store.find("products", "Id", task.getString("productId"));
			store.putFile("/task/" + task.getString("Id") + ".html", StubServer.html(product.getString("ProductName"),
					Arrays.asList("任务返利每件￥" + task.getString("Task_Rabates"))));
			for (Object strategy : task.getJSONArray("strategies")) {
				JSONObject s = (JSONObject) strategy;
				store.putFile("/strategy/" + task.getString("Id") + "_" + s.getString("Id") + ".html",
						StubServer.html(s.getString("Title"), Arrays.asList(s.getString("Body"))));
			}
		}
		// The tasks the caller has not claimed; none is a failure with its note.
		server.route("/TaskPush/Task/GainUnReceiveTaskList", request -> {
			JSONArray list = new JSONArray();
			for (Object item : store.list("tasks")) {
				JSONObject task = (JSONObject) item;
				if (claim(store, task.getString("Id"), request.storeId()) == null) {
					list.add(row(server, task));
				}
			}
			return list.isEmpty() ? StubServer.fail("1003", "暂无新任务") : StubServer.ok(list);
		});
		server.route("/TaskPush/Task/GainTaskByTaskId", request -> {
			JSONObject task = store.find("tasks", "Id", request.get("taskId"));
			return task == null ? StubServer.fail("1002", "任务不存在") : StubServer.ok(row(server, task));
		});
		// Claims a task once, while it has stock; the answer carries no Data.
		server.route("/TaskPush/Task/TaskGet", request -> {
			JSONObject task = store.find("tasks", "Id", request.get("taskId"));
			if (task == null) {
				return StubServer.fail("1002", "任务不存在");
			}
			if (claim(store, task.getString("Id"), request.storeId()) != null) {
				return StubServer.fail("1003", "您已领取过该任务");
			}
			if (task.getIntValue("Task_Num") <= 0) {
				return StubServer.fail("1004", "任务已被领完");
			}
			task.put("Task_Num", task.getIntValue("Task_Num") - 1);
			store.list("taskClaims").add(new JSONObject(true).fluentPut("taskId", task.getString("Id"))
					.fluentPut("storeId", request.storeId()).fluentPut("GetTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return StubServer.envelope("1000", "领取成功", null);
		});
		// The caller's claimed tasks, with when it claimed each; none is a failure with its note.
		server.route("/TaskPush/Task/GainOngoingTaskList", request -> {
			JSONArray list = new JSONArray();
			for (JSONObject claim : store.select("taskClaims", "storeId", request.storeId())) {
				list.add(row(server, store.find("tasks", "Id", claim.getString("taskId"))).fluentPut("GetTime", claim.getString("GetTime")));
			}
			return list.isEmpty() ? StubServer.fail("1003", "暂无进行中的任务") : StubServer.ok(list);
		});
		// A claimed task with what the caller sold of its goods (paid sales) since the claim.
		server.route("/TaskPush/Task/GainOngoingTaskDetail", request -> {
			JSONObject claim = claim(store, request.get("taskId"), request.storeId());
			if (claim == null) {
				return StubServer.fail("1002", "没有领取该任务");
			}
			JSONObject task = store.find("tasks", "Id", claim.getString("taskId"));
			int sold = 0;
			for (JSONObject order : ReportArea.soldOrders(store, request.storeId())) {
				JSONArray lines = order.getJSONArray("products");
				if (lines != null && order.getString("created").compareTo(claim.getString("GetTime")) >= 0) {
					for (JSONObject line : Store.select(lines, "productid", task.getString("productId"))) {
						sold += line.getIntValue("quantum");
					}
				}
			}
			return StubServer.ok(row(server, task).fluentPut("GetTime", claim.getString("GetTime")).fluentPut("SoldNum", String.valueOf(sold))
					.fluentPut("SoldRebates", ReportArea.money(task.getBigDecimal("Task_Rabates").multiply(BigDecimal.valueOf(sold)))));
		});
		// The help pages of a task.
		server.route("/TaskPush/Task/GainStrategyList", request -> {
			JSONObject task = store.find("tasks", "Id", request.get("taskId"));
			if (task == null) {
				return StubServer.fail("1002", "任务不存在");
			}
			JSONArray list = new JSONArray();
			for (Object item : task.getJSONArray("strategies")) {
				JSONObject strategy = (JSONObject) item;
				list.add(new JSONObject(true).fluentPut("Id", strategy.getString("Id")).fluentPut("Title", strategy.getString("Title"))
						.fluentPut("H5StrategyUrl", server.url() + "/strategy/" + task.getString("Id") + "_" + strategy.getString("Id") + ".html"));
			}
			return StubServer.ok(list);
		});
	}

	private static JSONObject claim(Store store, String taskId, String storeId) {
		for (JSONObject claim : store.select("taskClaims", "taskId", taskId)) {
			if (claim.getString("storeId").equals(storeId)) {
				return claim;
			}
		}
		return null;
	}

	/** A task as the lists and the detail show it, with its goods. */
	private static JSONObject row(StubServer server, JSONObject task) {
		JSONObject product = server.store.find("products", "Id", task.getString("productId"));
		return new JSONObject(true).fluentPut("Id", task.getString("Id")).fluentPut("H5TaskUrl", server.url() + "/task/" + task.getString("Id") + ".html")
				.fluentPut("Task_Img", server.url() + "/" + task.getString("Task_Img")).fluentPut("Task_Rabates", task.getString("Task_Rabates"))
				.fluentPut("Task_Begintime", task.getString("Task_Begintime")).fluentPut("Task_Num", task.getString("Task_Num"))
				.fluentPut("GoodsTitle", product.getString("ProductName")).fluentPut("GoodsImg", server.url() + "/" + product.getJSONArray("Images").getString(0))
				.fluentPut("GoodsRebates", product.getString("Rebates")).fluentPut("GoodsSellPrice", product.getString("SellPrice"));
	}
}
