/*
 * Shows the account page's progress dialog when none is stored in AccountPageState and keeps the
 * returned dialog in that static field, so later runs skip it. If showing throws, the field stays
 * null and a later run tries again.
 */
package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.util.ui.ConnectivityChecker;

final class AccountLoadTask implements Runnable {
    final OrderListView owner;

    AccountLoadTask(OrderListView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Only one progress dialog is shown at a time
        if (AccountPageState.loadingDialog == null) {
            try {
                AccountPageState.loadingDialog = ConnectivityChecker.showProgressDialog(this.owner.activity,
                        this.owner.activity.getText(R.string.progress_message).toString(),
                        AccountPageState.loadingDialogOption);
            } catch (Exception ex) {
            }
        }
    }
}
