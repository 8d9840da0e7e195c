/*
 * Posted to show the static loading dialog while the account summary loads;
 * DismissSummaryLoadingTask closes it through the same field.
 */
package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.util.ui.ConnectivityChecker;

/**
 * Shows the shared loading dialog while the account summary loads, unless one is showing.
 */
final class ShowSummaryLoadingTask implements Runnable {
    final AccountTabView owner;

    ShowSummaryLoadingTask(AccountTabView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A dialog already in the field, from this page or another, is left in place, so several
        // queued posts do not stack dialogs.
        if (AccountPageState.loadingDialog == null) {
            AccountPageState.loadingDialog = ConnectivityChecker.showProgressDialog(owner.activity,
                    owner.activity.getText(R.string.loading_message).toString(), AccountPageState.loadingDialogOption);
        }
    }
}
