package com.evvevik.core.packet.request;

import com.evvevik.core.packet.Packet;

/**
 * Login with the user's credentials; the reply is a ChannelEvent.
 */
public final class LoginRequest extends Packet {
	public LoginRequest(String loginId, String user, String password, String type) {
		super("LoginRequest", loginId, user, password, type);
	}
}
