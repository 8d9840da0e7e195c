/*
 * Runnable posted on the tab's Handler. It dismisses the shared loading dialog held in
 * AccountPageState, if there is one, and clears that reference so the next show builds a new
 * dialog. Any exception is ignored.
 */
package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.util.ui.ConnectivityChecker;

final class HideLoadingTask implements Runnable {

	final OrderBookTab owner;
	
	HideLoadingTask(OrderBookTab owner) {
		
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
