package com.evvevik.core.packet.response;

/**
 * Report of the logged-in user's numeric id (answer to QueryRequest).
 */
public final class ReportUpdate {
	private final int userId;

	public ReportUpdate(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}
}
