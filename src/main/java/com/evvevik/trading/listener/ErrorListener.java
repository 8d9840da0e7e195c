package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.ReplyMessage;

/**
 * Error listener that handles error calls
 */
public interface ErrorListener {
	/**
	 * ReplyHandler invokes this only for replies whose code is 400001.
	 */
	public void onError(ReplyMessage error);
}
