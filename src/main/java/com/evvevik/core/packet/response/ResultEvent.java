package com.evvevik.core.packet.response;

/**
 * Answer to LogoutRequest (order loading start), carrying one value that the receivers forward
 * in their next request.
 */
public final class ResultEvent {
	private final String type;

	public ResultEvent(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
