/*
 * Callback that ReplyHandler calls for a ReplyMessage whose code is 400002.
 */
package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.ReplyMessage;

/**
 * Reject listener interface
 */
public interface RejectListener {
	
	public void onRejected(ReplyMessage rejectMessage);
}
