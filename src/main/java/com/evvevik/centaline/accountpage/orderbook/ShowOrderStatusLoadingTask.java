/*
 * Runnable posted on the tab's Handler. It creates the shared loading dialog through
 * ConnectivityChecker, using the owner's activity and loading message, only while AccountPageState
 * holds none, so repeated posts keep just one dialog. If showing the dialog fails, the reference
 * stays null.
 */
package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.util.ui.ConnectivityChecker;

final class ShowOrderStatusLoadingTask implements Runnable {

	final OrderBookTab owner;
	
	ShowOrderStatusLoadingTask(OrderBookTab owner) {
		
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		
		if (AccountPageState.loadingDialog == null) {
			
			try {
				AccountPageState.loadingDialog = ConnectivityChecker.showProgressDialog(
						owner.activity, owner.activity.getText(R.string.loading_message).toString(), AccountPageState.loadingDialogOption);
			} catch (Exception e) {
			}
		}
	}
}
