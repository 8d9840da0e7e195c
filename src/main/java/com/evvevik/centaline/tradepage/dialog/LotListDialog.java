/*
 * Passes the typed quantity to the listener as the selected lot count.
 */
package com.evvevik.centaline.tradepage.dialog;

import android.app.Activity;
import android.text.InputType;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.callback.OrderValueListener;

/**
 * The quantity the order's quantity list is built around.
 */
public class LotListDialog extends ValueDialog {
    private final OrderValueListener listener;

    public LotListDialog(Activity activity, OrderValueListener listener) {
        super(activity, R.string.lot_list_title, InputType.TYPE_CLASS_NUMBER);
        this.listener = listener;
    }

    @Override
    void onValue(String value) {
        // This is the same parse as the input dialog uses: an empty or out-of-range entry makes
        // Integer.parseInt throw before the listener is called.
        listener.onLotSelected(Integer.parseInt(value));
    }
}
