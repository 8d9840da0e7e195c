package com.evvevik.market.manager;

/**
 * The byte ids that key a page's registrations in QuoteDispatcher and its streamer subscriptions.
 * One pool, so two pages never share an id.
 */
public final class SubscriptionIdManager {
	private static SubscriptionIdManager instance = null;

	private boolean[] used = new boolean[Byte.MAX_VALUE + 1];

	public static synchronized SubscriptionIdManager getInstance() {
		if (instance == null) {
			instance = new SubscriptionIdManager();
		}
		return instance;
	}

	/**
	 * The lowest free id from 1 to 127, or -1 when all are taken.
	 */
	public synchronized byte acquireId() {
		for (int id = 1; id < used.length; id++) {
			if (!used[id]) {
				used[id] = true;
				return (byte) id;
			}
		}
		return -1;
	}

	public synchronized void releaseId(byte id) {
		if (id > 0) {
			used[id] = false;
		}
	}
}
