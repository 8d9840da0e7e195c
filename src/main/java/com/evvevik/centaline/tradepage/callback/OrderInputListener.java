package com.evvevik.centaline.tradepage.callback;

/**
 * Hears the price or the quantity typed in the input dialogs of a modify ticket.
 */
public interface OrderInputListener {
    void onPriceChanged(float price);

    void onLotChanged(int lots);
}
