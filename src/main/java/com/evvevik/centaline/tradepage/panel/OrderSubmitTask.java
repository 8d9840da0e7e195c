package com.evvevik.centaline.tradepage.panel;

import com.evvevik.centaline.mtrader.activity.R;

/**
 * Turns the streaming panel's order button off while an order waits for the server's check.
 */
final class OrderSubmitTask implements Runnable {
    private final StreamingTradeOrderPanel owner;

    OrderSubmitTask(StreamingTradeOrderPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.createTabContent(null).findViewById(R.id.submit_order_button).setEnabled(false);
    }
}
