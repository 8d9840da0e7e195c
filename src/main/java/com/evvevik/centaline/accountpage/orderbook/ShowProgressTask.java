/*
 * Runnable that shows the shared loading dialog, with the loading text, for the owner page's
 * activity only when AccountPageState holds none. It stores the dialog there for HideProgressTask;
 * on an exception the field stays null.
 */
package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.util.ui.ConnectivityChecker;

final class ShowProgressTask implements Runnable {
	final OrderListPage owner;

	ShowProgressTask(OrderListPage owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (AccountPageState.loadingDialog == null) {
			try {
				AccountPageState.loadingDialog = ConnectivityChecker.showProgressDialog(owner.activity, owner.activity.getText(R.string.loading_cash_information).toString(), AccountPageState.loadingDialogOption);
			} catch (Exception e) {
			}
		}
	}
}
