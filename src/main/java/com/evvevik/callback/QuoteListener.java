package com.evvevik.callback;

import com.evvevik.core.packet.response.DataEvent;

/**
 * <p>implement to receive quote data</p>
 *
 */
public interface QuoteListener {
	/**
	 * trigger on quote received
	 * @param dataEvent
	 */
	public void onQuote(DataEvent dataEvent);
}
