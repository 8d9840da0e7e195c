/*
 * Reads a decimal number and passes it to onPriceSelected, where the trade panel rebuilds its
 * price ladder around that price.
 */
package com.evvevik.centaline.tradepage.dialog;

import android.app.Activity;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.callback.OrderValueListener;

/**
 * The price the order's price list is built around.
 */
public class PriceListDialog extends ValueDialog {
    private final OrderValueListener listener;

    public PriceListDialog(Activity activity, OrderValueListener listener) {
        super(activity, R.string.price_list_title, decimal());
        this.listener = listener;
    }

    @Override
    void onValue(String value) {
        // An unparsable entry throws, so the listener is not called.
        listener.onPriceSelected(Float.parseFloat(value));
    }
}
