package com.evvevik.app.network.requests;

import com.evvevik.app.callbacks.StockListListener;
import com.evvevik.app.config.UrlConfig;
import com.evvevik.app.network.parsers.NewsButtonParser;
import com.evvevik.app.stock.StockInfo;

import java.net.URL;
import java.util.ArrayList;

/**
 * GETs the news button URL and hands the stock list to the listener. A failed request leaves the
 * stored list as it was, so the listener is not called then.
 */
public final class NewsButtonRequestTask implements Runnable {

    private final URL url;
    private final NewsButtonParser parser;
    private final StockListListener listener;

    public NewsButtonRequestTask(URL url, NewsButtonParser parser, StockListListener listener) {
        this.url = url;
        this.parser = parser;
        this.listener = listener;
    }

    @Override
    public void run() {
        ArrayList<StockInfo> stocks;
        try {
            stocks = HttpGet.fetch(url, UrlConfig.CONNECTION_SETTING, parser::parse);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        listener.onStockList(stocks);
    }
}
