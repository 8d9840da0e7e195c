package com.evvevik.core.packet.response;

/**
 * Check reply of an order request, shown for confirmation: accepted ("Y") or refused, and the
 * server's message.
 */
public final class AccountEvent {
	private final String status;
	private final String message;

	public AccountEvent(String status, String message) {
		this.status = status;
		this.message = message;
	}

	public boolean isAccepted() {
		return "Y".equals(status);
	}

	public String getMessage() {
		return message;
	}
}
