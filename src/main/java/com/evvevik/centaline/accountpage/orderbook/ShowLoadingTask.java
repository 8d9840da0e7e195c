/*
 * Opens the shared loading dialog with the localized loading text only when AccountPageState holds
 * none, so repeated posts never stack dialogs; if opening throws, the exception is swallowed and
 * the field stays null.
 */
package com.evvevik.centaline.accountpage.orderbook;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.util.ui.ConnectivityChecker;

final class ShowLoadingTask implements Runnable {
  final TradeListView owner;
  
  ShowLoadingTask(TradeListView outer) {
    owner = outer;
  }
  
  @Override
  public final void run() {
    if (AccountPageState.loadingDialog == null) {
      try {
        AccountPageState.loadingDialog = ConnectivityChecker.showProgressDialog(owner.activity, owner.activity.getText(R.string.loading).toString(), AccountPageState.loadingDialogOption);
      } catch (Exception e) {
        
      }
    }
  }
  
}
