package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.common.AccountPageUtil;
import com.evvevik.centaline.tradepage.activity.R;
import com.evvevik.util.connectivity.ConnectivityChecker;

/**
 * Runs on the handler thread. AccountPageUtil.progressDialog is static, so every page shares one
 * dialog.
 */
final class ShowProgressTask2 implements Runnable {
	
	final OrderBookPage owner;
	
	ShowProgressTask2(OrderBookPage page) {
		this.owner = page;
	}

	@Override
	public void run() {
		
		// Checked again here, because several posts may be queued before the first one runs.
		if (AccountPageUtil.progressDialog == null) {
			
			AccountPageUtil.progressDialog = ConnectivityChecker.showProgressDialog(owner.activity, 
					owner.activity.getText(R.string.loading_message).toString(), AccountPageUtil.progressStyle);
		}
	}

}
