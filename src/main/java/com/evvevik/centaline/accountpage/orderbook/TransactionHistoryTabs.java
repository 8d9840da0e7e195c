/*
 * Builds a TabHost with a transaction history record tab and a detail tab, and both tabs get a
 * reference to this object. onTabChanged refreshes the chosen tab and then selects it. The detail
 * tab is filled from GlobalStore entries under TRANSACTION_HISTORY_RECORD and
 * TRANSACTION_HISTORY_STOCK_NAME, so these need to be stored before switching to that tab.
 */
package com.evvevik.centaline.accountpage.orderbook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.evvevik.centaline.accountpage.listener.TabChangeListener;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.core.packet.response.HeartbeatMessage;
import com.evvevik.util.app.GlobalStore;

public final class TransactionHistoryTabs implements TabHost.TabContentFactory, TabChangeListener {
	private TabHost tabHost = null;
	private Activity activity = null;
	private LayoutInflater inflater = null;
	private View contentView = null;
	/**
	 * Passed to the record tab when it is built; applyMode forwards its own argument to the record
	 * tab and leaves this field at -1.
	 */
	private byte mode = (byte) -1;
	private TransactionHistoryDetailTab detailTab = null;
	private TransactionHistoryRecordTab recordTab = null;

	
	public TransactionHistoryTabs(Activity activity) {
		this.activity = activity;
		initTabs();
	}
	
	public final void applyMode(short mode) {
		detailTab.updateLabels();
		recordTab.setMode(mode);
	}
	
	private void initTabs() {
		inflater = (LayoutInflater) 
				activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.transaction_history, null);
		
		if(tabHost == null)
			tabHost = (TabHost) contentView.findViewById(R.id.tab_host);
		
		// setup() has to run before addTab, because this TabHost is inflated from a layout rather
		// than owned by a TabActivity.
		tabHost.setup();
		
		// Add transaction history record tab
		recordTab = new TransactionHistoryRecordTab(activity, mode, this);
		tabHost.addTab(tabHost.newTabSpec("TRANSACTION_HISTORY").setIndicator(
				"TRANSACTION_HISTORY").setContent(
				recordTab));
		
		// Add transaction history detail tab
		detailTab = new TransactionHistoryDetailTab(activity, this);
		tabHost.addTab(tabHost.newTabSpec("TRANSACTION_HISTORY_DETAIL").setIndicator(
				"TRANSACTION_HISTORY_DETAIL").setContent(
				detailTab));
		
		// Hide the tab indicators
		for(int index = 0; index < tabHost.getTabWidget().getChildCount(); index ++)
			tabHost.getTabWidget().getChildAt(index).getLayoutParams().height = 0;
	}
	
	@Override
	public final View createTabContent(String tag)
	{
		return contentView;
	}
	
	public final void reset() {
		recordTab.clearTable();
		detailTab.clear();
		
		recordTab.onPause();
		recordTab.reset();
	}
	
	@Override
	public final void onTabChanged(String tabId) {
		if ("TRANSACTION_HISTORY".equals(tabId)) {
			recordTab.refresh();
		} else if ("TRANSACTION_HISTORY_DETAIL".equals(tabId)) {
			// Both entries are cast as they are read: a value of another type throws
			// ClassCastException, and a missing entry reaches the detail tab as null.
			Object obj = GlobalStore.getInstance().get("TRANSACTION_HISTORY_RECORD");
			String stockName = (String) GlobalStore.getInstance().get("TRANSACTION_HISTORY_STOCK_NAME");
			
			detailTab.setStockName(stockName);
			detailTab.setRecord((HeartbeatMessage) obj);
			
			detailTab.refresh();
		}
		// The chosen tab is refreshed first and only then becomes the current tab.
		this.tabHost.setCurrentTabByTag(tabId);
	}
	
	public final void reloadHistory() {
		recordTab.onResume();
	}
}
