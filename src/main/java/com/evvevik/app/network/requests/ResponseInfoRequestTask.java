package com.evvevik.app.network.requests;

import com.evvevik.app.callbacks.ResponseListener;
import com.evvevik.app.model.ResponseInfo;
import com.evvevik.app.network.parsers.ResponseInfoParser;

import java.net.URL;

/**
 * GETs the token URL and hands the parsed answer to the listener. The listener is called once in
 * every case: a refused request carries the server's status in the code and no token, a failed
 * one an empty ResponseInfo (code -1).
 */
public final class ResponseInfoRequestTask implements Runnable {

    private final int timeout;
    private final URL url;
    private final ResponseInfoParser parser;
    private final ResponseListener listener;

    public ResponseInfoRequestTask(int timeout, URL url, ResponseInfoParser parser, ResponseListener listener) {
        this.timeout = timeout;
        this.url = url;
        this.parser = parser;
        this.listener = listener;
    }

    @Override
    public void run() {
        ResponseInfo info;
        try {
            info = HttpGet.fetch(url, timeout, parser::parse);
        } catch (Exception e) {
            e.printStackTrace();
            info = new ResponseInfo();
        }
        listener.onResponse(info);
    }
}
