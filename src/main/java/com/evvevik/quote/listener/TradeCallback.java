package com.evvevik.quote.listener;

import com.evvevik.market.quotes.QuoteSnapshot;

/**
 * Hears the snapshot service's quote replies.
 */
public interface TradeCallback {
    void onQuoteSnapshot(QuoteSnapshot snapshot);
}
