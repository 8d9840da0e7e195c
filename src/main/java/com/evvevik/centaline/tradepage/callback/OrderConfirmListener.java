package com.evvevik.centaline.tradepage.callback;

/**
 * The three buttons of the order confirmation: send the order, refresh the form, close.
 */
public interface OrderConfirmListener {
    void onDialogConfirm();

    void onDialogRefresh();

    void onDialogDismiss();
}
