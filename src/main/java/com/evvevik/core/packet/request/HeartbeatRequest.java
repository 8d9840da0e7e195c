package com.evvevik.core.packet.request;

import com.evvevik.core.packet.Packet;

/**
 * Keep-alive sent by PingHandler while logged in; the reply is a HeartbeatMessage.
 */
public final class HeartbeatRequest extends Packet {
	public HeartbeatRequest() {
		super("HeartbeatRequest");
	}
}
