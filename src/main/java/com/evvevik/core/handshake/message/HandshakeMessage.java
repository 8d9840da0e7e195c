package com.evvevik.core.handshake.message;

/**
 * First message of the middleware after connect, carrying the connection's key.
 */
public final class HandshakeMessage {
	private final String key;

	public HandshakeMessage(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
