package com.evvevik.sso2.listener;

/**
 * Marker for listeners that MarketDataManager signals once the news sources are stored.
 */
public interface NewsSourcesReceivedSignalListener {
}
