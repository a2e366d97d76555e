package com.teldelix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in backend's data, in memory: the seed file's collections (accounts, ...), the tokens
 * handed out at login and the files it serves. The areas read and change it under its lock.
 */
public class Store {
	public final JSONObject data;
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public Store(File seed) throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
	}

	/** A collection of the seed, created empty when it is not there. */
	public JSONArray list(String name) {
		JSONArray list = data.getJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			data.put(name, list);
		}
		return list;
	}

	/** The first item of the collection whose field equals the value, or null. */
	public JSONObject find(String name, String field, Object value) {
		List<JSONObject> found = select(list(name), field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The items of the collection whose field equals the value, in their order. */
	public List<JSONObject> select(String name, String field, Object value) {
		return select(list(name), field, value);
	}

	/** The items of the list whose field equals the value, in their order. */
	public static List<JSONObject> select(List<?> list, String field, Object value) {
		List<JSONObject> selected = new ArrayList<JSONObject>();
		for (Object item : list) {
			JSONObject object = (JSONObject) item;
			if (String.valueOf(object.get(field)).equals(String.valueOf(value))) {
				selected.add(object);
			}
		}
		return selected;
	}

	/** The next free numeric id of the collection. */
	public int nextId(String name) {
		int max = 0;
		for (Object item : list(name)) {
			max = Math.max(max, ((JSONObject) item).getIntValue("id"));
		}
		return max + 1;
	}

	/** Hands out a new token for the account. */
	public synchronized String login(JSONObject account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, account);
		return token;
	}

	public synchronized JSONObject accountByToken(String token) {
		return tokens.get(token);
	}

	public synchronized void putFile(String path, byte[] content) {
		files.put(path, content);
	}

	public synchronized byte[] file(String path) {
		return files.get(path);
	}
}
