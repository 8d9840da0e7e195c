package com.evvevik.app.network.requests;

import com.evvevik.app.callbacks.ResultListener;
import com.evvevik.app.model.NewsInfo;
import com.evvevik.app.network.parsers.NewsInfoParser;

import java.net.URL;

/**
 * GETs the auth URL. An answer that carries a ticket (token) goes to onNews; a refusal goes to
 * onError with the server's status code, and a failed request to onError(-1).
 */
public final class NewsInfoRequestTask implements Runnable {

    private final int timeout;
    private final URL url;
    private final NewsInfoParser parser;
    private final ResultListener listener;

    public NewsInfoRequestTask(int timeout, URL url, NewsInfoParser parser, ResultListener listener) {
        this.timeout = timeout;
        this.url = url;
        this.parser = parser;
        this.listener = listener;
    }

    @Override
    public void run() {
        NewsInfo info;
        try {
            info = HttpGet.fetch(url, timeout, parser::parse);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(-1);
            return;
        }
        if (info.getToken() == null) {
            listener.onError(info.getCode());
        } else {
            listener.onNews(info);
        }
    }
}
