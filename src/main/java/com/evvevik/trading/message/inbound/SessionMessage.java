package com.evvevik.trading.message.inbound;

/**
 * Streamer session message: the login reply (operation 1; status 0 pending, any other value
 * logged in) and the kick (operation 4) of the standard (type 1) or futures (type 2) session.
 */
public final class SessionMessage {
	private int type = 0;
	private int operation = 0;
	private int status = 0;
	private String text = null;

	public SessionMessage(int type, int operation, int status, String text) {
		this.type = type;
		this.operation = operation;
		this.status = status;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public int getOperation() {
		return operation;
	}

	public int getStatus() {
		return status;
	}

	public String getText() {
		return text;
	}
}
