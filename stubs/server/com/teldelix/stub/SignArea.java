package com.teldelix.stub;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * /StoreServer/StoreSign/IsSignComplate, AddStoreSign: the daily sign-in ("signs": storeid, date,
 * points). One sign-in a day credits POINTS to the caller's points, which GainTodayIntegral counts
 * among today's gains.
 */
public class SignArea {
	static final int POINTS = 10;

	static void register(StubServer server) {
		final Store store = server.store;
		server.route("/StoreServer/StoreSign/IsSignComplate", request -> {
			return StubServer.ok(today(store, request.storeId()) == null ? "0" : "1");
		});
		server.route("/StoreServer/StoreSign/AddStoreSign", request -> {
			if (today(store, request.storeId()) != null) {
				return StubServer.fail("1002", "今天已经签到过了");
			}
			store.list("signs").add(new JSONObject(true).fluentPut("storeid", request.storeId()).fluentPut("date", date())
					.fluentPut("points", POINTS));
			JSONObject points = OrderArea.points(store, request.storeId());
			points.put("points", points.getIntValue("points") + POINTS);
			return StubServer.envelope("1000", "签到成功，积分+" + POINTS, null);
		});
	}

	/** The store's sign-in of today, or null. */
	static JSONObject today(Store store, String storeId) {
		return Store.select(store.select("signs", "storeid", storeId), "date", date()).stream().findFirst().orElse(null);
	}

	static String date() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
