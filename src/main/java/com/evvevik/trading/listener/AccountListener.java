package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.AccountMessage;

/**
 * Account listener interface that returns AccountMessage data
 */
public interface AccountListener {
	
	/**
	 * AccountHandler invokes this for each message that names this listener.
	 */
	public void onAccount(AccountMessage accountMessage);
}
