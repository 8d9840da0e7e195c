package com.evvevik.trading.listener;

/**
 * Heartbeat listener inteface
 */
public interface HeartbeatListener {
	
	/**
	 * Takes no argument, since HeartbeatHandler passes no message.
	 */
	public void onHeartbeat();

}
