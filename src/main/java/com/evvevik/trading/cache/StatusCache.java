package com.evvevik.trading.cache;

import com.evvevik.trading.error.StatusException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache of status exceptions, keyed by status and category code.
 */
public final class StatusCache {
	private static StatusCache instance = null;

	/**
	 * This map is static, but every constructor call replaces it. Building a second StatusCache
	 * therefore discards every cached entry.
	 */
	private static ConcurrentHashMap<String, StatusException> cache = new ConcurrentHashMap<String, StatusException>();
	
	public static StatusCache getInstance() {
		if (instance == null ) {
			instance = new StatusCache();
		}
		return instance;
	}

	public StatusCache() {
		cache = new ConcurrentHashMap<String, StatusException>();
	}

	/**
	 * Retrieves status error based on status and category code
	 * @param status status code
	 * @param category category code
	 * @return StatusException
	 */
	public static StatusException getError(byte status, byte category) {
		// The key joins the signed byte values, so status 5 and category -1 give "5.-1". Each pair
		// always gets back the same shared exception object.
		String key = String.valueOf(status) + "." + String.valueOf(category);
		StatusException error = cache.get(key);
		if (error == null ) {
			error = new StatusException(status);
			error.setCategory(category);
			cache.put(key, error);
		}
		return error;
	}

}
