package com.evvevik.centaline.accountpage.dialog;

import android.app.Activity;

import com.evvevik.centaline.accountpage.listener.LifecycleListener;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.dialog.NoticeDialog;

/**
 * The server took the order: go on trading (the panel's onStart) or see the account (its
 * onStop).
 */
public class AccountMessageDialog extends NoticeDialog {
    private final LifecycleListener listener;

    public AccountMessageDialog(Activity activity, LifecycleListener listener) {
        super(activity, R.string.order_sent_message, R.string.continue_trading_label, R.string.tab_account);
        this.listener = listener;
    }

    @Override
    protected void onAccept() {
        listener.onStart();
    }

    @Override
    protected void onDecline() {
        listener.onStop();
    }
}
