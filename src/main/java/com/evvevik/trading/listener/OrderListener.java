package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.OrderMessage;

/**
 * Order Listener interface that returns OrderMessage data
 */
public interface OrderListener {
	
	/**
	 * OrderHandler invokes this for each message that names this listener.
	 */
	public void onOrder(OrderMessage orderMessage);
}
