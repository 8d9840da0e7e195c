package com.evvevik.centaline.tradepage.callback;

/**
 * Hears the price or the quantity chosen in the list dialogs.
 */
public interface OrderValueListener {
    void onPriceSelected(float price);

    void onLotSelected(int lots);
}
