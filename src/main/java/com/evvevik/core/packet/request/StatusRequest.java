package com.evvevik.core.packet.request;

import com.evvevik.core.packet.Packet;

/**
 * Asks for the holdings; the reply is AlertMessage, PushMessage rows, LogoutEvent.
 */
public final class StatusRequest extends Packet {
	public StatusRequest() {
		super("StatusRequest");
	}
}
