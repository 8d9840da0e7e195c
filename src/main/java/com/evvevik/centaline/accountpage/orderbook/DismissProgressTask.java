package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.common.AccountPageUtil;
import com.evvevik.util.connectivity.ConnectivityChecker;

/**
 * Clearing the shared field lets the next showProgress create a fresh dialog.
 */
final class DismissProgressTask implements Runnable {

	final OrderBookPage owner;
	
	DismissProgressTask(OrderBookPage page) {
		this.owner = page;
	}
	
	@Override
	public void run() {
		
		// If dismissing throws, the field keeps its old value.
		try {
			
			if (AccountPageUtil.progressDialog != null) {
				 
				ConnectivityChecker.dismissProgressDialog(AccountPageUtil.progressDialog);
				AccountPageUtil.progressDialog = null;
			}
				
		} catch (Exception e) {
			
		}
	}

}
