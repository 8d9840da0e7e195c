package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.DetailMessage;

/**
 * Summary listener interface that returns DetailMessage data
 */
public interface SummaryListener {

	/**
	 * SummaryHandler invokes this with each DetailMessage addressed to this listener.
	 */
	public void onDetail(DetailMessage listMsg);
}
