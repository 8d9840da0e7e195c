package com.evvevik.core.packet.request;

import com.evvevik.core.packet.Packet;

/**
 * Places a confirmed new order; the reply is a DataEvent.
 */
public final class SubscribeRequest extends Packet {
	public SubscribeRequest(String stockCode, boolean buy, String price, String qty, String orderType, String channel) {
		super("SubscribeRequest", stockCode, buy, price, qty, orderType, channel);
	}
}
