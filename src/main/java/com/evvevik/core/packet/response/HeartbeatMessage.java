package com.evvevik.core.packet.response;

/**
 * Heartbeat from the middleware (answer to HeartbeatRequest, no fields), or one transaction
 * record of the user's done trades (answer to a QueryRequest with a limit): order id, stock code,
 * buy, price, quantity, time.
 */
public final class HeartbeatMessage {
	private final String[] fields;

	public HeartbeatMessage(String[] fields) {
		this.fields = fields;
	}

	/**
	 * True for a transaction record, false for a heartbeat.
	 */
	public boolean isRecord() {
		return fields.length >= 6;
	}

	public String getOrderId() {
		return fields[0];
	}

	public String getStockCode() {
		return fields[1];
	}

	public boolean isBuy() {
		return Boolean.parseBoolean(fields[2]);
	}

	public String getPrice() {
		return fields[3];
	}

	public String getQuantity() {
		return fields[4];
	}

	public String getTime() {
		return fields[5];
	}
}
