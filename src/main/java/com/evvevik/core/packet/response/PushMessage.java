package com.evvevik.core.packet.response;

/**
 * One holding of the holdings list.
 */
public final class PushMessage {
	private final String[] fields;

	/**
	 * @param fields stockCode, holdings, frozen, outstanding, t0Sellable, settledQuantity,
	 *            unsettledQuantity, buyQuantity, sellQuantity
	 */
	public PushMessage(String[] fields) {
		this.fields = fields;
	}

	public String getStockCode() {
		return fields[0];
	}

	public String getHoldings() {
		return fields[1];
	}

	public String getFrozen() {
		return fields[2];
	}

	public String getOutstanding() {
		return fields[3];
	}

	public String getT0Sellable() {
		return fields[4];
	}

	public String getSettledQuantity() {
		return fields[5];
	}

	public String getUnsettledQuantity() {
		return fields[6];
	}

	public String getBuyQuantity() {
		return fields[7];
	}

	public String getSellQuantity() {
		return fields[8];
	}
}
