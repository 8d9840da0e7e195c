package com.evvevik.core.packet.request;

import com.evvevik.core.packet.Packet;

/**
 * Places a confirmed modify or cancel of an order; the reply is a DataEvent.
 */
public final class BatchOrderRequest extends Packet {
	public BatchOrderRequest(String orderId, String stockCode, boolean buy, String price, String qty, boolean orderRef, String channel) {
		super("BatchOrderRequest", orderId, stockCode, buy, price, qty, orderRef, channel);
	}
}
