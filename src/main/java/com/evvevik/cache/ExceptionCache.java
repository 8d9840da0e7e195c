/*
 * Lazily creates one shared ResultException under key -2 and returns that same object on every
 * later call. The shared cache instance is itself created on first use.
 */
package com.evvevik.cache;

import com.evvevik.error.ResultException;

import java.util.concurrent.ConcurrentHashMap;

public final class ExceptionCache {
	
	private static ExceptionCache instance;
	private ConcurrentHashMap<Integer, ResultException> exceptions = null;
	
	public ExceptionCache() {
		exceptions = new ConcurrentHashMap<Integer, ResultException>();
	}
	
	public static ExceptionCache getInstance() {
		if (instance == null) {
			instance = new ExceptionCache();
		}
		return instance;
	}
	
	public final ResultException getDefaultError() {
		// Key -2 matches the error code that the no-argument ResultException constructor sets.
		ResultException defaultError = exceptions.get(-2);
		if (defaultError == null) {
			defaultError = new ResultException();
			exceptions.put(-2, defaultError);
		}
		return defaultError;
	}
}
