/*
 * Hosts two content views in one TabHost, the transaction history list and a single record's
 * detail, with the tab strip hidden so switching happens only through onTabChanged. Both child
 * tabs get this page as their listener, and the detail tab is fed from GlobalStore just before it
 * is shown. refresh reloads the history and detail data, and setPriceType and clearData pass on to
 * the children.
 */
package com.evvevik.centaline.accountpage.orderbook;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.evvevik.centaline.accountpage.listener.TabChangeListener;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.core.packet.response.HeartbeatMessage;
import com.evvevik.util.app.GlobalStore;

/**
 * 歷史記錄頁面
 */
public final class TransactionHistoryPage implements TabHost.TabContentFactory, TabChangeListener {
  
  /** tab host of this activity */
  private TabHost tabHost = null;
  
  /** host activity. */
  private Activity activity = null;
  
  /** layout inflator. */
  private LayoutInflater inflater = null;
  
  /** content view. */
  private View contentView = null;
  
  /** 帳戶類型 */
  private byte accountType = -1;
  
  /** 交易詳細頁面 */
  private TransactionHistoryDetailTab detailTab = null;
  
  /** 歷史訂單頁面 */
  private TransactionHistoryTab historyTab = null;
  
  /**
   * 构造器
   * 
   * @param activity 當前活動
   */
  public TransactionHistoryPage (Activity activity) {
    this.activity = activity;
    
    // Everything is built once here. detailTab and historyTab are non-null after construction,
    // which the other methods assume.
    initTabs();
  }
  
  /**
   * 設置歷史訂單與交易詳細界面的價格類型
   * 
   * @param priceType 價格類型
   */
  public final void setPriceType(short priceType) {
    detailTab.updateLabels();
    historyTab.setPriceType(priceType);
  }
  
  /**
   * 初始化Tab標籤 
   */
  private void initTabs() {
    inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE); 
    
    contentView = inflater.inflate(R.layout.transaction_history_page, null);
    
    if (tabHost == null) {
      tabHost = (TabHost) contentView.findViewById(R.id.transaction_history_tab_host);
    }
    
    tabHost.setup();
    
    // accountType is never assigned in this class, so the history tab is always built with −1.
    historyTab = new TransactionHistoryTab(activity, accountType, this);
    
    TabHost.TabSpec trxHist = tabHost.newTabSpec("TRANSACTION_HISTORY").setIndicator("TRANSACTION_HISTORY").setContent(historyTab);
    tabHost.addTab(trxHist);
    
    detailTab = new TransactionHistoryDetailTab(activity, this);
    
    TabHost.TabSpec trxHistDetail = tabHost.newTabSpec("TRANSACTION_HISTORY_DETAIL").setIndicator("TRANSACTION_HISTORY_DETAIL").setContent(detailTab);
    tabHost.addTab(trxHistDetail);
    
    // 隱藏標籤列
    for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
      // A height of 0 hides each tab indicator while keeping the tabs usable through
      // setCurrentTabByTag.
      tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 0;
    }
  }
  
  @Override
  public final View createTabContent(String tag) {
    return contentView;
  }
  
  /**
   * 重新整理界面
   */
  public final void refresh() {
    // The history is reset, cleared, reloaded and shown in that order, so stale rows never mix
    // with new ones.
    historyTab.resetData();
    historyTab.clearTable();
    historyTab.loadData();
    historyTab.showData();
    
    detailTab.reloadHistory();
  }
  
  @Override
  public final void onTabChanged(String tabTag) {
    // Only the two tags added in initTabs get extra work. Any tag is still passed to
    // setCurrentTabByTag below.
    if ("TRANSACTION_HISTORY".equals(tabTag)) {
      historyTab.onShow();
    } else if  ("TRANSACTION_HISTORY_DETAIL".equals(tabTag)) {
      // The record and stock name must be put into GlobalStore before switching here. A record that
      // is not a HeartbeatMessage throws at the cast.
      Object detailObj = GlobalStore.getInstance().get("TRANSACTION_HISTORY_RECORD");
      String stockName = (String) GlobalStore.getInstance().get("TRANSACTION_HISTORY_STOCK_NAME");
      detailTab.setStockName(stockName);
      detailTab.setRecord((HeartbeatMessage) detailObj);
      detailTab.refresh();
    }
    
    // Switching comes last, so the detail tab already has its record and name when it becomes
    // visible.
    tabHost.setCurrentTabByTag(tabTag);
  }
  
  /**
   * 清除歷史記錄頁面的數據
   */
  public final void clearData() {
    // Only the history tab's records are cleared. The detail tab keeps whatever it last showed.
    historyTab.clearRecords();
  }
  
}
