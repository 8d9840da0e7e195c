package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.TradeMessage;

/**
 * Trade listener interface that returns TradeMessage data
 */
public interface TradeListener {
	
	/**
	 * TradeHandler invokes this for each message that names this listener.
	 */
	public void onTrade(TradeMessage tradeMessage);

}
