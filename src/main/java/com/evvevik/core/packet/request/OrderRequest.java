package com.evvevik.core.packet.request;

import com.evvevik.core.packet.Packet;

/**
 * New, modify or cancel check of an order; the reply is an AccountEvent.
 */
public final class OrderRequest extends Packet {
	public OrderRequest(String action, String orderId, String stockCode, boolean buy, String price, String qty, String orderType, boolean orderRef) {
		super("OrderRequest", action, orderId, stockCode, buy, price, qty, orderType, orderRef);
	}
}
