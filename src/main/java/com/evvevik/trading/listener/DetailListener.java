package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.RejectMessage;

/**
 * Detail listener interface that returns RejectMessage data
 */
public interface DetailListener {

	/**
	 * DetailHandler invokes this with each RejectMessage addressed to this listener.
	 */
	public void onReject(RejectMessage listMsg);
}
