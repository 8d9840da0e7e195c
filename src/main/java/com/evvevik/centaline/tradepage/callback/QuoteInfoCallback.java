package com.evvevik.centaline.tradepage.callback;

/**
 * Shows when the snapshot quote on the order panel was taken and the market status.
 */
public interface QuoteInfoCallback {
    void showQuoteInfo(String date, String time, String status);
}
