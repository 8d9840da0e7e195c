package com.evvevik.centaline.tradepage.panel;

import com.evvevik.centaline.mtrader.activity.R;

/**
 * Turns the streaming panel's order button on again once the server's check is in.
 */
final class TradeEventTask implements Runnable {
    private final TradeOrderPanel2 owner;

    TradeEventTask(TradeOrderPanel2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.createTabContent(null).findViewById(R.id.submit_order_button).setEnabled(true);
    }
}
