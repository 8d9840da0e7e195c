package com.evvevik.core.packet.request;

import com.evvevik.core.packet.Packet;

/**
 * A numbered command with its parameters.
 */
public final class CommandRequest extends Packet {
	public CommandRequest(int commandId, String params) {
		super("CommandRequest", commandId, params);
	}
}
