package com.evvevik.market.listener;

import com.evvevik.market.quotes.StatusInfo;

/**
 * Hears the market status that comes with each snapshot reply.
 */
public interface QuoteCallback {
    void onStatusUpdate(StatusInfo statusInfo);
}
