package com.evvevik.core.packet.request;

import com.evvevik.core.packet.Packet;

/**
 * Despite its name, starts the session's order loading (sent after login and by the order lists); the reply is a ResultEvent.
 */
public final class LogoutRequest extends Packet {
	public LogoutRequest() {
		super("LogoutRequest");
	}
}
