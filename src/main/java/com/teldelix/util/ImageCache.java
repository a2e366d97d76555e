/*
 * Keeps one process-wide LRU cache of byte arrays keyed by string. Because sizeOf returns each
 * array's length, least-recently-used entries are evicted once the total length passes 8 MiB.
 * toStatics formats its counters as one line.
 */
package com.teldelix.util;

import android.support.v4.util.LruCache;

/**
 * 图片缓存类
 */
public class ImageCache extends LruCache<String, byte[]> {

	public static final int CACHE_SIZE = 8 * 1024 * 1024;

	public static ImageCache cache = new ImageCache(CACHE_SIZE);

	public static ImageCache getCache() {
		return cache; // 单例模式
	}

	private ImageCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, byte[] value) {
		// Counts bytes, not entries, so CACHE_SIZE caps the total array length.
		return value.length;
	}

	public static String toStatics() {
		return "this.size()=" + cache.size() + ",maxSize=" + cache.maxSize()
				+ ",putCount=" + cache.putCount() + ",createCount="
				+ cache.createCount() + ",evictionCount="
				+ cache.evictionCount() + ",hitCount=" + cache.hitCount()
				+ ",missCount=" + cache.missCount();
	}
}
