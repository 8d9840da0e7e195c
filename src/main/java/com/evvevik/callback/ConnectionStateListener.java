package com.evvevik.callback;

/**
 * <p>implement to receive connection state events</p>
 *
 */
public interface ConnectionStateListener {
	/**
	 * ServerConnection forwards these state changes as messages to a Handler, not by direct calls.
	 */
	public void onSessionEnded();

	public void onLoginRefused();

	public void onLoginAccepted();

	public void onConnectionLost();
}
