package com.evvevik.core.packet.request;

import com.evvevik.core.packet.Packet;

/**
 * Asks for the account summary; the reply is a NoticeMessage.
 */
public final class AckRequest extends Packet {
	public AckRequest() {
		super("AckRequest");
	}
}
