/*
 * Keeps one handshake listener per byte key in a single shared instance and passes each handshake
 * message to all of them, synchronously on the calling thread.
 */
package com.evvevik.core.handshake.router;

import com.evvevik.core.handshake.listener.HandshakeListener;
import com.evvevik.core.handshake.message.HandshakeMessage;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the handshake listeners and hands them the handshake on the thread that read it.
 */
public final class MessageRouter {
	private static MessageRouter instance = null;
	private final ConcurrentHashMap<Byte, HandshakeListener> handshakeListeners =
			new ConcurrentHashMap<Byte, HandshakeListener>();

	public static synchronized MessageRouter getInstance() {
		if (instance == null) {
			instance = new MessageRouter();
		}
		return instance;
	}

	/**
	 * A listener added under a key already present replaces the earlier one.
	 */
	public void addHandshakeListener(Byte key, HandshakeListener listener) {
		handshakeListeners.put(key, listener);
	}

	public void broadcastHandshake(HandshakeMessage message) {
		// The loop walks a live view of the map, so the order of calls is unspecified.
		for (HandshakeListener listener : handshakeListeners.values()) {
			listener.onHandshake(message);
		}
	}
}
