package com.evvevik.centaline.accountpage.orderbook;

import android.app.Activity;

import com.evvevik.centaline.accountpage.listener.TabChangeListener;

/**
 * The streaming account page's records of done trades: the same records and joins as the
 * snapshot page's record tab, under the names the streaming transaction history calls.
 */
public final class TransactionHistoryTab extends TransactionHistoryRecordTab {

    public TransactionHistoryTab(Activity activity, byte key, TabChangeListener listener) {
        super(activity, key, listener);
    }

    public void setPriceType(short priceType) {
        setMode(priceType);
    }

    public void resetData() {
        reset();
    }

    /** Asks for the records again. */
    public void loadData() {
        onResume();
    }

    public void showData() {
        refresh();
    }

    public void onShow() {
        refresh();
    }

    /** Stops hearing records and drops them. */
    public void clearRecords() {
        onPause();
        reset();
    }
}
