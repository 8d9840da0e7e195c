/*
 * Shows the duplicate-login message with one OK button, and notifies the listener when that button
 * closes the dialog.
 */
package com.evvevik.gui.dialog;

import android.content.Context;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.listener.DuplicateLoginListener;

public class DuplicateLoginDialog extends NoticeDialog {
    private final DuplicateLoginListener listener;

    public DuplicateLoginDialog(Context context, DuplicateLoginListener listener) {
        super(context, R.string.duplicate_login_message, R.string.ok_button_label, 0);
        this.listener = listener;
    }

    @Override
    protected void onAccept() {
        // Runs from NoticeDialog.onClick after the dialog is already dismissed.
        listener.onDuplicateLoginDialogClosed();
    }
}
