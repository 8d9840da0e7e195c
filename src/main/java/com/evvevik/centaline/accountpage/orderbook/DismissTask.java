/*
 * Closes the loading dialog held in the static AccountPageState field, if there is one, and clears
 * the field; any exception during the dismiss is swallowed.
 */
package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.util.ui.ConnectivityChecker;

final class DismissTask implements Runnable {
    final OrderListView owner;

    DismissTask(OrderListView owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        try
        {
            if (AccountPageState.loadingDialog != null)
            {
                ConnectivityChecker.dismissDialog(AccountPageState.loadingDialog);
                // Clearing the field lets later checks of loadingDialog see that no dialog is up.
                AccountPageState.loadingDialog = null;
            }
        }
        catch (Exception exception) { }
    }
}
