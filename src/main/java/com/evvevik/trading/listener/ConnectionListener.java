package com.evvevik.trading.listener;

/**
 * Connection Listener interface that handles connect / disconnect states
 */
public interface ConnectionListener {

	/**
	 * ConnectionManager calls these, but a pending login triggers no callback.
	 */
	public void onStandardLoggedIn();
	public void onStandardDisconnected();
	public void onFuturesLoggedIn();
	public void onFuturesDisconnected();
	public void onKicked();
}
