package com.evvevik.trading.message.inbound;

/**
 * One bid or ask queue price of an instrument.
 */
public final class QuoteMessage {
	private int id = 0;
	private float price = Float.NaN;
	private boolean update = false;
	private boolean bid = false;
	private float ratio = 0;

	public QuoteMessage(int id, float price, boolean update, boolean bid, float ratio) {
		this.id = id;
		this.price = price;
		this.update = update;
		this.bid = bid;
		this.ratio = ratio;
	}

	public int getId() {
		return id;
	}

	public float getPrice() {
		return price;
	}

	public boolean isUpdate() {
		return update;
	}

	/**
	 * True for the bid side, false for the ask side.
	 */
	public boolean isBid() {
		return bid;
	}

	public float getRatio() {
		return ratio;
	}
}
