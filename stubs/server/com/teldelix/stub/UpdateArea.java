package com.teldelix.stub;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The app's update: the version check and the package file it points at. The seed's "update"
 * {vcode, name, des, path, size} describes the newest package; a file of that size is served at path.
 */
public class UpdateArea {

	static void register(StubServer server) {
		final JSONObject update = server.store.data.getJSONObject("update");
		byte[] line = "teldelix update package\n".getBytes(StandardCharsets.UTF_8);
		byte[] file = new byte[update.getIntValue("size")];
		for (int i = 0; i < file.length; i++) {
			file[i] = line[i % line.length];
		}
		server.store.putFile(update.getString("path"), file);
		final String url = server.url() + update.getString("path");
		// status 1 when the caller's version is older than the package, else 0.
		server.open("/SoapApiServer/Version/CheckVersionForIos", request -> {
			JSONObject data = new JSONObject(true);
			data.put("status", Integer.parseInt(request.get("version")) < update.getIntValue("vcode") ? 1 : 0);
			data.put("vcode", update.getString("vcode"));
			data.put("name", update.getString("name"));
			data.put("des", update.getString("des"));
			data.put("url", url);
			data.put("size", file.length);
			return StubServer.ok(data);
		});
	}
}
