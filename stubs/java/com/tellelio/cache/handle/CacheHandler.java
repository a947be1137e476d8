// Stand-in for the host framework's cache, which cannot be had: named caches in memory, with timeouts.
package com.tellelio.cache.handle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named caches of keys and values; a value put with a timeout is gone once it has passed.
 */
public class CacheHandler {
	private final Map<String, Map<String, Object[]>> caches = new ConcurrentHashMap<String, Map<String, Object[]>>();

	public Object get(String cacheName, String key) {
		Map<String, Object[]> cache = caches.get(cacheName);
		Object[] entry = cache == null ? null : cache.get(key);
		if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
			return null;
		}
		return entry[0];
	}

	/** The type of the cache is the host's storage kind; one kind is kept here. */
	public Object get(String cacheName, String key, int type) {
		return get(cacheName, key);
	}

	public void put(String cacheName, String key, Object value) {
		put(cacheName, key, value, Long.MAX_VALUE);
	}

	public void put(String cacheName, String key, Object value, long timeOut) {
		Map<String, Object[]> cache = caches.get(cacheName);
		if (cache == null) {
			caches.putIfAbsent(cacheName, new ConcurrentHashMap<String, Object[]>());
			cache = caches.get(cacheName);
		}
		// the expiry stops at Long.MAX_VALUE (never), so a long timeout cannot wrap into the past
		long now = System.currentTimeMillis();
		cache.put(key, new Object[] { value, timeOut > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + timeOut });
	}

	/** Entries that ship in the wiring, by cache name. */
	public void setCaches(Map<String, Map<String, Object>> initial) {
		for (Map.Entry<String, Map<String, Object>> cache : initial.entrySet()) {
			for (Map.Entry<String, Object> entry : cache.getValue().entrySet()) {
				put(cache.getKey(), entry.getKey(), entry.getValue());
			}
		}
	}
}
