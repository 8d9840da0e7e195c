package com.evvevik.centaline.tradepage.panel;

import com.evvevik.centaline.mtrader.activity.R;

/**
 * Turns the streaming panel's order button on again once the server's check is in.
 */
final class TradeEventTask implements Runnable {
    private final StreamingTradeOrderPanel owner;

    TradeEventTask(StreamingTradeOrderPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.createTabContent(null).findViewById(R.id.submit_order_button).setEnabled(true);
    }
}
