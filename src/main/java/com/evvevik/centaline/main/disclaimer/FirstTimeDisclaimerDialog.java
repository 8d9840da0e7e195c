/*
 * Shows the disclaimer with accept and decline labels; only the accept path is handled here.
 */
package com.evvevik.centaline.main.disclaimer;

import android.content.Context;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.config.PreferenceKeys;
import com.evvevik.gui.dialog.NoticeDialog;
import com.evvevik.gui.listener.LoginConfirmListener;
import com.evvevik.util.app.PreferenceUtil;

/**
 * Shown until the user accepts it once; accepting stores FIRST_LOGIN=false and goes on with the
 * login.
 */
public class FirstTimeDisclaimerDialog extends NoticeDialog {
    private final Context context;
    private final LoginConfirmListener listener;

    public FirstTimeDisclaimerDialog(Context context, LoginConfirmListener listener) {
        super(context, R.string.disclaimer_message, R.string.accept_button_label, R.string.decline_button_label);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onAccept() {
        // FIRST_LOGIN is saved as false in the prefsName preferences before the listener continues
        // the login, so the answer is kept whatever that login then does.
        PreferenceUtil.putBoolean(context, PreferenceKeys.prefsName, "FIRST_LOGIN", false);
        listener.onLoginConfirmed();
    }
}
