/*
 * Runnable that OrderBookPage.hideProgress posts to the page Handler. It dismisses the static
 * progress dialog if one exists, clears the shared reference and ignores any exception the
 * dismissal throws.
 */
package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.util.ui.ConnectivityChecker;

final class DismissProgressTask implements Runnable {

	final OrderBookPage owner;
	
	DismissProgressTask(OrderBookPage page) {
		this.owner = page;
	}
	
	@Override
	public void run() {
		
		try {
			
			if (AccountPageState.progressDialog != null) {
				 
				ConnectivityChecker.dismissDialog(AccountPageState.progressDialog);
				AccountPageState.progressDialog = null;
			}
				
		} catch (Exception e) {
			
		}
	}

}
