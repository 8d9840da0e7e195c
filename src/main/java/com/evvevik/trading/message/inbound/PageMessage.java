package com.evvevik.trading.message.inbound;

/**
 * Price page of one instrument.
 */
public final class PageMessage {
	private int id = 0;
	private float lastPrice = Float.NaN;
	private long volume = 0;
	private boolean update = false;

	/**
	 * An empty page with no price, used to clear a price display.
	 */
	public PageMessage() {
	}

	public PageMessage(int id, float lastPrice, long volume, boolean update) {
		this.id = id;
		this.lastPrice = lastPrice;
		this.volume = volume;
		this.update = update;
	}

	public int getId() {
		return id;
	}

	public float getLastPrice() {
		return lastPrice;
	}

	public long getVolume() {
		return volume;
	}

	/**
	 * True for a change to a page already sent, false for a full page.
	 */
	public boolean isUpdate() {
		return update;
	}
}
