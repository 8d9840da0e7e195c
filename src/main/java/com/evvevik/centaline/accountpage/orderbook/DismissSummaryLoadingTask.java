package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.util.ui.ConnectivityChecker;

/**
 * Closes the shared loading dialog once the account summary is in.
 */
final class DismissSummaryLoadingTask implements Runnable {
    final AccountTabView owner;

    DismissSummaryLoadingTask(AccountTabView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AccountPageState.loadingDialog = ConnectivityChecker.dismissDialog(AccountPageState.loadingDialog);
    }
}
