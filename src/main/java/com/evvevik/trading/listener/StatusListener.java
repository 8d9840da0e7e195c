package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.SummaryMessage;

/**
 * Status Listener interface that returns SummaryMessage data
 */
public interface StatusListener {

	/**
	 * StatusHandler invokes this with each SummaryMessage addressed to this listener.
	 */
	public void onSummary(SummaryMessage summaryMessage);
}
