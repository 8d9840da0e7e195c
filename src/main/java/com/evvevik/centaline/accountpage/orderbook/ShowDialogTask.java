/*
 * Shows a loading progress dialog over the owning HoldingsView's activity and stores it in
 * AccountPageState for DismissDialogTask to close; HoldingsView posts it to its Handler from
 * startLoading.
 */
package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.util.ui.ConnectivityChecker;

final class ShowDialogTask implements Runnable
{
	final HoldingsView owner;

	ShowDialogTask(HoldingsView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// Keeps at most one dialog: when several show tasks are queued, later ones find the field
		// set and do nothing.
		if (AccountPageState.progressDialog == null)
		{
			try
			{
				AccountPageState.progressDialog = ConnectivityChecker.showProgressDialog(owner.activity,
						owner.activity.getText(R.string.loading).toString(),
						AccountPageState.loadingDialogOption);
			} catch (Exception ex)
			{
				;//Do nothing
			}
		}
	}
}
