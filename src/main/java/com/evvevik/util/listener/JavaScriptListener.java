package com.evvevik.util.listener;

/**
 * The methods a page's script calls through the WebView bridge named "Android".
 */
public interface JavaScriptListener {
    void setStockCodeFromWeb(String stockCode);

    void showDisclaimer();

    void playVideo(String videoUrl);
}
