/*
 * Reads a decimal number and hands it to the listener's onPriceChanged as a float. The input
 * field, the OK button and the error handling come from ValueDialog.
 */
package com.evvevik.centaline.tradepage.dialog;

import android.app.Activity;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.callback.OrderInputListener;

/**
 * The new price of an order being modified.
 */
public class PriceInputDialog extends ValueDialog {
    private final OrderInputListener listener;

    public PriceInputDialog(Activity activity, OrderInputListener listener) {
        super(activity, R.string.price_list_title, decimal());
        this.listener = listener;
    }

    @Override
    void onValue(String value) {
        // A blank or unreadable entry throws NumberFormatException, which ValueDialog catches to
        // keep the dialog open.
        listener.onPriceChanged(Float.parseFloat(value));
    }
}
