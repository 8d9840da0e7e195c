/*
 * Dismisses the shared progress dialog held in AccountPageState, if any, and clears the field;
 * HoldingsView posts it to its Handler from stopLoading.
 */
package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.util.ui.ConnectivityChecker;

final class DismissDialogTask implements Runnable
{
	final HoldingsView owner;

	DismissDialogTask(HoldingsView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		try
		{
			if (AccountPageState.progressDialog != null)
			{
				ConnectivityChecker.dismissDialog(AccountPageState.progressDialog);
				// Clearing the field lets ShowDialogTask create a new dialog next time.
				AccountPageState.progressDialog = null;
			}
		} catch (Exception ex)
		{
			;//Do nothing
		}
	}
}
