package com.evvevik.core.packet.response;

/**
 * Login reply. Status "Y" (or "1") accepts the login; "F" unknown account, "S" suspended, "N"
 * wrong password and "C" no channel permission refuse it.
 */
public final class ChannelEvent {
	private final String status;
	private final String sessionToken;
	private final String clientId;
	private final String accountId;

	public ChannelEvent(String status, String sessionToken, String clientId, String accountId) {
		this.status = status;
		this.sessionToken = sessionToken;
		this.clientId = clientId;
		this.accountId = accountId;
	}

	public String getStatus() {
		return status;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public String getClientId() {
		return clientId;
	}

	public String getAccountId() {
		return accountId;
	}
}
