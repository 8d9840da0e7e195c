package com.evvevik.centaline.tradepage.callback;

/**
 * What an order panel asks of its trade page: the progress dialog while a request runs.
 */
public interface TradePageCallback {
    void showProgress(String message);

    void dismissProgress();
}
