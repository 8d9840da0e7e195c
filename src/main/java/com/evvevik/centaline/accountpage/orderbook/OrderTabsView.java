/*
 * Hosts three order pages (status list, detail, modify) in one TabHost whose tab bar is collapsed,
 * so pages change only through onTabChanged. Each switch first resets all three pages,
 * unsubscribing, unregistering and clearing them. It then activates only the chosen page and
 * selects its tab by tag, so at most one page holds listeners or subscriptions at a time.
 */
package com.evvevik.centaline.accountpage.orderbook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;

import com.evvevik.centaline.accountpage.listener.TabChangeListener;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.core.packet.response.QuoteEvent;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.util.app.GlobalStore;

public final class OrderTabsView implements TabContentFactory, TabChangeListener {
	
	private TabHost tabHost = null;
	private ParentTab pageContext = null;
	private Activity activity = null;
	private LayoutInflater inflater = null;
	private View contentView = null;
	/**
	 * All three request ids stay -1 and are passed unchanged to the pages that take one.
	 */
	private byte statusRequestId = -1;
	private byte detailRequestId = -1;
	private byte modifyRequestId = -1;
	private OrderDetailPage detailTab = null;
	private OrderListPage statusTab = null;
	private OrderBookPanel modifyTab = null;
	
	public OrderTabsView(Activity activity, ParentTab tab){
		this.activity = activity;
		this.pageContext = tab;
		this.createTabs();
	}
	
	/**
	 * Relies on createTabs having built all three pages, which the constructor ensures.
	 */
	public final void applyLanguage(short language){
		this.detailTab.refresh();
		this.statusTab.applyLanguage(language);
		this.modifyTab.refreshLabels(language);
	}
	
	private void createTabs(){
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater.inflate(R.layout.order_tabs, null);
		if(this.tabHost == null){
			this.tabHost = (TabHost)this.contentView.findViewById(R.id.order_tab_host);
		}
		// setup must run before addTab, because this TabHost is found by view id rather than
		// supplied by a TabActivity.
		this.tabHost.setup();
		this.statusTab = new OrderListPage(this.activity, this.statusRequestId, this);
		this.tabHost.addTab(this.tabHost.newTabSpec("ORDER_STATUS").setIndicator("ORDER_STATUS").setContent(this.statusTab));
		this.modifyTab = new OrderBookPanel(this.activity, this.pageContext, this, this.modifyRequestId);
		// The modify page is created and reset before the detail page, but it is added as the
		// third tab, after ORDER_DETAIL.
		this.modifyTab.resetMode();
		this.detailTab = new OrderDetailPage(this.activity, this);
		this.tabHost.addTab(this.tabHost.newTabSpec("ORDER_DETAIL").setIndicator("ORDER_DETAIL").setContent(this.detailTab));
		this.tabHost.addTab(this.tabHost.newTabSpec("MODIFY_ORDER").setIndicator("MODIFY_ORDER").setContent(this.modifyTab));		
		// collapse the tab bar; tabs are switched from code only
		for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++){
			// Setting each indicator's height to zero keeps the tabs in the host while hiding the
			// bar.
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 0;
		}
	}
	
	@Override
	public final View createTabContent(String tag) {
		return this.contentView;
	}
	
	/**
	 * Both unsubscribe calls on the modify page sit around the unregister call; every page is
	 * cleared before any page is activated.
	 */
	public final void resetTabs(){
		this.statusTab.unsubscribeStocks();
		this.statusTab.unregisterListeners();
		this.statusTab.clearCaches();
		this.statusTab.clearTable();
		this.detailTab.clear();
		this.modifyTab.unsubscribeStock();
		this.modifyTab.unregisterListeners();
		this.modifyTab.unsubscribeStock();
		this.modifyTab.reset();
	}

	@Override
	public final void onTabChanged(String tag) {
		this.resetTabs();
		if("MODIFY_ORDER".equals(tag)){
			this.modifyTab.registerListeners();
			this.modifyTab.loadOrderData();
			this.modifyTab.refreshOrder();
			this.modifyTab.subscribeStock();
		}
		else if("ORDER_STATUS".equals(tag)){
			this.statusTab.registerListeners();			
			this.statusTab.reloadOrders();
		}
		else if("ORDER_DETAIL".equals(tag)){
			// The detail page reads the order and stock name that other code must have placed in
			// GlobalStore under these keys; an object of another type fails the QuoteEvent cast,
			// while null passes it.
			Object event = GlobalStore.getInstance().get("ORDER_BOOK_ORDER");
			String stockName = (String)GlobalStore.getInstance().get("ORDER_BOOK_STOCK_NAME");
			this.detailTab.setStockName(stockName);
			this.detailTab.setOrder((QuoteEvent)event);
			this.detailTab.show();
		}
		// Runs after the chosen page is prepared; a tag that matches none of the three branches
		// leaves every page reset.
		this.tabHost.setCurrentTabByTag(tag);
	}

}
