package com.evvevik.stockwatch.session;

/**
 * The stock-watch session: started by the login page for users entitled to MT_STOCK_WATCH.
 */
public final class QuoteSessionManager {
    private static QuoteSessionManager instance = null;
    private boolean started = false;

    public static synchronized QuoteSessionManager getInstance() {
        if (instance == null) {
            instance = new QuoteSessionManager();
        }
        return instance;
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
