package com.evvevik.callback;

import com.evvevik.core.packet.response.QuoteEvent;

/**
 * <p>implements to receive status updates</p>
 *
 *
 */
public interface StatusListener {
	/**
	 * trigger on start of status
	 */
	public void onStart();
	/**
	 * trigger on stop of status
	 */
	public void onStop();
	/**
	 * trigger on status update
	 * @param quoteEvent
	 */
	public void onStatus(QuoteEvent quoteEvent);
}
