package com.evvevik.trading.message.inbound;

/**
 * Stock information of one instrument: board lot size and spread table.
 */
public final class NoticeMessage {
	private int id = 0;
	private int lotSize = 0;
	private byte spreadType = 0;

	public NoticeMessage(int id, int lotSize, byte spreadType) {
		this.id = id;
		this.lotSize = lotSize;
		this.spreadType = spreadType;
	}

	public int getId() {
		return id;
	}

	public int getLotSize() {
		return lotSize;
	}

	public byte getSpreadType() {
		return spreadType;
	}
}
