package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.QuoteMessage;

/**
 * Quote Listener interface that returns QuoteMessage data
 */
public interface QuoteListener {
	/**
	 * QuoteHandler invokes this for each message that names this listener.
	 */
	public void onQuote(QuoteMessage quoteMessage);
}
