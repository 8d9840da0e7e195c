/*
 * Told when the duplicate-login dialog's OK button has closed it.
 */
package com.evvevik.gui.listener;

public interface DuplicateLoginListener {
    void onDuplicateLoginDialogClosed();
}
