/*
 * Base activity of the trade pages, constructed with page number 302. Each instance takes a
 * listener key from SubscriptionIdManager when it is created and gives it back in onDestroy. On
 * pause it hides the shared keyboard and closes its progress dialog before the superclass pauses.
 */
package com.evvevik.centaline.tradepage.activity;

import android.app.ProgressDialog;

import com.evvevik.centaline.tradepage.callback.TradePageCallback;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.view.keyboard.manager.KeyboardManager;
import com.evvevik.market.manager.SubscriptionIdManager;
import com.evvevik.util.ui.ConnectivityChecker;

/**
 * What the two trade pages (302) share: the key their order panel's listeners are held under,
 * and the progress dialog on the tab host.
 */
abstract class TradePage extends MTActivity implements TradePageCallback {
    final byte listenerKey = SubscriptionIdManager.getInstance().acquireId();
    private ProgressDialog progressDialog;

    TradePage() {
        super((short) 302);
    }

    @Override
    protected void onPause() {
        KeyboardManager.getInstance().hide();
        dismissProgress();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SubscriptionIdManager.getInstance().releaseId(listenerKey);
        super.onDestroy();
    }

    @Override
    public void showProgress(String message) {
        // The dialog is shown on the parent activity rather than on this child page.
        progressDialog = ConnectivityChecker.showProgressDialog(getParent(), message, null);
    }

    @Override
    public void dismissProgress() {
        progressDialog = ConnectivityChecker.dismissDialog(progressDialog);
    }
}
