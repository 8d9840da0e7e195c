/*
 * Keeps the order fields a cancel request needs from construction until the user answers; both
 * answers end in the listener's reset, and the accept path reaches it only after trying to send.
 */
package com.evvevik.centaline.accountpage.dialog;

import android.app.Activity;

import com.evvevik.centaline.accountpage.listener.OrderListener;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.connection.RequestSender;
import com.evvevik.gui.dialog.NoticeDialog;

/**
 * Asks before an order is cancelled; yes sends the cancel, and either answer closes the order's
 * action dialog.
 */
public class ModifyOrderDialog extends NoticeDialog {
    private final OrderListener listener;
    private final String orderId;
    private final boolean buy;
    private final Integer stockCode;
    private final String price;
    private final String quantity;

    public ModifyOrderDialog(Activity activity, OrderListener listener, String orderId, boolean buy, Integer stockCode, String price,
            String quantity) {
        super(activity, R.string.cancel_order_confirm_message, R.string.yes_button_label, R.string.no_button_label);
        this.listener = listener;
        this.orderId = orderId;
        this.buy = buy;
        this.stockCode = stockCode;
        this.price = price;
        this.quantity = quantity;
    }

    @Override
    protected void onAccept() {
        try {
            // stockCode.intValue() unboxes, so a null stock code throws here and the catch
            // swallows it, sending nothing.
            RequestSender.getInstance().sendOrderCancel(orderId, buy, stockCode.intValue(), price, quantity);
        } catch (Exception e) {
            // not connected: nothing is cancelled
        }
        // Outside the try, so it runs even when sending failed.
        listener.reset();
    }

    @Override
    protected void onDecline() {
        listener.reset();
    }
}
