/*
 * Told when the user accepts the login confirmation dialog.
 */
package com.evvevik.gui.listener;

public interface LoginConfirmListener {
    void onLoginConfirmed();
}
