/*
 * Runnable that OrderBookPage.showProgress posts to the page Handler. It builds the loading dialog
 * through ConnectivityChecker from the owner page's activity and stores it in AccountPageState. It
 * does nothing if a dialog already exists, so repeated posts still show only one dialog.
 */
package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.util.ui.ConnectivityChecker;

/**
 * Runs on the handler thread. AccountPageState.progressDialog is static, so every page shares one
 * dialog.
 */
final class ShowOrderHistoryProgressTask implements Runnable {
	
	final OrderBookPage owner;
	
	ShowOrderHistoryProgressTask(OrderBookPage page) {
		this.owner = page;
	}

	@Override
	public void run() {
		
		if (AccountPageState.progressDialog == null) {
			
			AccountPageState.progressDialog = ConnectivityChecker.showProgressDialog(owner.activity, 
					owner.activity.getText(R.string.loading_message).toString(), AccountPageState.loadingDialogOption);
		}
	}

}
