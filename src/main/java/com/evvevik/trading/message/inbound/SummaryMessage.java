package com.evvevik.trading.message.inbound;

/**
 * Reference (previous close) price of one instrument.
 */
public final class SummaryMessage {
	private int id = 0;
	private float referencePrice = Float.NaN;

	public SummaryMessage(int id, float referencePrice) {
		this.id = id;
		this.referencePrice = referencePrice;
	}

	public int getId() {
		return id;
	}

	public float getReferencePrice() {
		return referencePrice;
	}

	/**
	 * The summary data shown beside an index: its reference price.
	 */
	public float getData() {
		return referencePrice;
	}
}
