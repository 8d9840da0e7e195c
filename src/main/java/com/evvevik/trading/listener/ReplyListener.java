/*
 * Callback that ReplyHandler calls for a ReplyMessage whose code is 400000.
 */
package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.ReplyMessage;

/**
 * Reply listener interface
 */
public interface ReplyListener {
	
	public void onReply(ReplyMessage replyMessage);

}
