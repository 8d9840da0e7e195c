package com.evvevik.core.packet.result;

/**
 * End of the middleware session with the given id.
 */
public final class RequestResult {
	private final String sessionId;

	public RequestResult(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}
}
