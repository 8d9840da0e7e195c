package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.ReplyMessage;

/**
 * Login listener that receives login replies
 */
public interface LoginListener {

	/**
	 * ReplyHandler invokes this only for replies whose code is 400200.
	 */
	public void onLogin(ReplyMessage reply);
}
