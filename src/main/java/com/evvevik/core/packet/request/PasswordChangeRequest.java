package com.evvevik.core.packet.request;

import com.evvevik.core.packet.Packet;

/**
 * Asks for the orders of a date range (callers pass from and to dates); the reply is the order list.
 */
public final class PasswordChangeRequest extends Packet {
	public PasswordChangeRequest(String fromDate, String toDate) {
		super("PasswordChangeRequest", fromDate, toDate);
	}
}
