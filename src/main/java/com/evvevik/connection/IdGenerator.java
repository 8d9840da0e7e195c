/*
 * Lazily created shared generator of request ids. Each nextId call appends a post-incremented
 * counter to the current session id, so session id abc yields abc00, then abc01.
 */
package com.evvevik.connection;

import com.evvevik.core.session.SessionStore;

public final class IdGenerator {
	private static IdGenerator instance = null;
	
	public static synchronized IdGenerator getInstance() {
		if (instance == null) {
			instance = new IdGenerator();
		}
		return instance;
	}

	private int counter = 0;
	
	// session id, a "0" separator and a running counter
	public synchronized String nextId() {
		return SessionStore.getInstance().getSessionId() + "0" + counter++;
	}
}
