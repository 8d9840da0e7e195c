package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.ReplyMessage;

/**
 * Generic listener interface that provides operations that are not defined to other listeners
 */
public interface GenericListener {

	/**
	 * Receives only replies whose code matches none of the four dedicated codes.
	 */
	public void onGeneric(ReplyMessage pageMsg);

}
