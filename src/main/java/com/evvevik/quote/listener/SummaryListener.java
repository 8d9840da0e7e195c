package com.evvevik.quote.listener;

import com.evvevik.trading.listener.HeartbeatListener;

/**
 * Listener of one streamer session, registered with QuoteDispatcher.addConnectionListener. It gets
 * the session's heartbeats, and ContractManager calls onHeartbeat once the contracts are loaded.
 */
public interface SummaryListener extends HeartbeatListener {

	/**
	 * The session has nothing to deliver to this listener.
	 */
	public void onIdle();

	/**
	 * The listener is to close both streamer sessions.
	 */
	public void disconnectAll();
}
