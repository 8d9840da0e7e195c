package com.evvevik.core.handshake.listener;

import com.evvevik.core.handshake.message.HandshakeMessage;

/**
 * <p>implement to receive the middleware handshake</p>
 */
public interface HandshakeListener {
	public void onHandshake(HandshakeMessage message);
}
