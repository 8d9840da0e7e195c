/*
 * Closes the shared loading dialog stored in AccountPageState and then clears that reference, so a
 * later ShowLoadingTask can open a fresh dialog; any exception while closing is swallowed.
 */
package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.util.ui.ConnectivityChecker;

final class DismissLoadingTask implements Runnable {
  final TradeListView owner;
  
  DismissLoadingTask(TradeListView outer) {
    owner = outer;
  }
  
  @Override
  public final void run() {
    try {
      if (AccountPageState.loadingDialog != null) {
        ConnectivityChecker.dismissDialog(AccountPageState.loadingDialog);
        
        AccountPageState.loadingDialog = null;
      }
    } catch(Exception e) {
      
    }
  }
  
}
