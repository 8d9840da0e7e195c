package com.evvevik.callback;

import com.evvevik.core.packet.response.AccountEvent;

/**
 * <p>implement to receive trade events</p>
 *
 */
public interface TradeListener {
	/**
	 * trigger on trade events received
	 * @param accountEvent
	 */
	public void onTrade(AccountEvent accountEvent);
}
