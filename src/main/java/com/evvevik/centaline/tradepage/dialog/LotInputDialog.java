/*
 * Passes the typed quantity to the listener as a changed lot count.
 */
package com.evvevik.centaline.tradepage.dialog;

import android.app.Activity;
import android.text.InputType;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.callback.OrderInputListener;

/**
 * The new quantity of an order being modified.
 */
public class LotInputDialog extends ValueDialog {
    private final OrderInputListener listener;

    public LotInputDialog(Activity activity, OrderInputListener listener) {
        super(activity, R.string.lot_list_title, InputType.TYPE_CLASS_NUMBER);
        this.listener = listener;
    }

    @Override
    void onValue(String value) {
        // The number input type limits the keyboard to digits; text that still fails to parse as
        // an int, such as an empty entry, throws NumberFormatException here.
        listener.onLotChanged(Integer.parseInt(value));
    }
}
