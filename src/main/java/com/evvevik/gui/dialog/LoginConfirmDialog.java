/*
 * Asks the user to confirm the login; OK tells the listener, while cancel only dismisses the
 * dialog.
 */
package com.evvevik.gui.dialog;

import android.content.Context;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.listener.LoginConfirmListener;

public class LoginConfirmDialog extends NoticeDialog {
    private final LoginConfirmListener listener;

    public LoginConfirmDialog(Context context, LoginConfirmListener listener) {
        super(context, R.string.login_confirm_message, R.string.ok_button_label, R.string.cancel_button_label);
        this.listener = listener;
    }

    @Override
    protected void onAccept() {
        // Runs from NoticeDialog.onClick after the dialog has already been dismissed.
        listener.onLoginConfirmed();
    }
}
