/*
 * Builds the stop-order request text: the tag, then order type, stock code, buy flag, price,
 * quantity and channel.
 */
package com.evvevik.core.packet.request;

import com.evvevik.core.packet.Packet;

/**
 * Places a stop order.
 */
public final class StopOrderRequest extends Packet {
	public StopOrderRequest(String orderType, String stockCode, boolean buy, String price, String qty, String channel) {
		// The buy flag is sent as the text true or false.
		super("StopOrderRequest", orderType, stockCode, buy, price, qty, channel);
	}
}
