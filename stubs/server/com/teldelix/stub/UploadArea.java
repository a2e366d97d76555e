package com.teldelix.stub;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The image upload (PIC_URL_HTTP + /common/VPFileUpload.ashx): one multipart part "filedata",
 * closed by the closing delimiter. The image is kept and served back at the path it answers
 * ({status, path, thumb, msg}; status "1" = stored).
 */
public class UploadArea {

	static void register(StubServer server) {
		final Store store = server.store;
		server.open("/common/VPFileUpload.ashx", request -> {
			if (!"UpLoadImage".equals(request.get("action"))) {
				return reply("0", "", "未知操作");
			}
			String type = request.contentType == null ? "" : request.contentType;
			int at = type.indexOf("boundary=");
			if (!type.startsWith("multipart/form-data") || at < 0) {
				return reply("0", "", "没有收到文件");
			}
			byte[] delimiter = ("--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
			byte[] body = request.body;
			int start = indexOf(body, delimiter, 0);
			int headersEnd = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = headersEnd < 0 ? -1 : indexOf(body, ("\r\n" + new String(delimiter, StandardCharsets.ISO_8859_1))
					.getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
			int close = end + 2 + delimiter.length;
			if (end < 0 || close + 2 > body.length || body[close] != '-' || body[close + 1] != '-') {
				return reply("0", "", "没有收到文件");
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int name = headers.indexOf("filename=\"");
			if (!headers.contains("name=\"filedata\"") || name < 0 || end == headersEnd + 4) {
				return reply("0", "", "没有收到文件");
			}
			String fileName = URLDecoder.decode(headers.substring(name + 10, headers.indexOf('"', name + 10)),
					StandardCharsets.UTF_8).replaceAll("[^A-Za-z0-9._-]", "_");
			JSONObject upload = new JSONObject();
			upload.put("id", store.nextId("uploads"));
			upload.put("path", "/upload/" + upload.get("id") + "_" + fileName);
			store.list("uploads").add(upload);
			store.putFile(upload.getString("path"), Arrays.copyOfRange(body, headersEnd + 4, end));
			return reply("1", upload.getString("path"), "上传成功");
		});
	}

	private static JSONObject reply(String status, String path, String msg) {
		JSONObject reply = new JSONObject(true);
		reply.put("status", status);
		reply.put("path", path);
		reply.put("thumb", path);
		reply.put("msg", msg);
		return reply;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}
}
