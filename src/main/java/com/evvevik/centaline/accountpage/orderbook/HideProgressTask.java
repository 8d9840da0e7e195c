/*
 * Runnable that dismisses the shared loading dialog held in AccountPageState, if one is set, and
 * nulls the field so the next show builds a new dialog; exceptions are swallowed.
 */
package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.util.ui.ConnectivityChecker;

final class HideProgressTask implements Runnable {
	final OrderListPage owner;

	HideProgressTask(OrderListPage owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			if (AccountPageState.loadingDialog != null) {
				ConnectivityChecker.dismissDialog(AccountPageState.loadingDialog);
				AccountPageState.loadingDialog = null;
			}
		} catch (Exception e) {
		}
	}
}
