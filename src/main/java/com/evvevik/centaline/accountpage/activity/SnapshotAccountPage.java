package com.evvevik.centaline.accountpage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.evvevik.centaline.accountpage.listener.TabChangeListener;
import com.evvevik.centaline.accountpage.orderbook.AccountTabView;
import com.evvevik.centaline.accountpage.orderbook.HoldingsView;
import com.evvevik.centaline.accountpage.orderbook.OrderBookPage;
import com.evvevik.centaline.accountpage.orderbook.OrderBookTab;
import com.evvevik.centaline.accountpage.orderbook.OrderDetailPage;
import com.evvevik.centaline.accountpage.orderbook.OrderTicketView;
import com.evvevik.centaline.accountpage.orderbook.TransactionHistoryTabs;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.core.packet.response.QuoteEvent;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.market.manager.SubscriptionIdManager;
import com.evvevik.util.app.GlobalStore;

/**
 * The account tab of snapshot mode (page 303): account summary, holdings, order status (with the
 * order's detail and its modify ticket, which the lists switch to by tag), order history and
 * transaction history, as tabs. A view is set up when its tab shows and undone when it leaves;
 * each hears its replies under its own key. The views show their dialogs on the tab host.
 */
public class SnapshotAccountPage extends MTActivity implements TabChangeListener, TabHost.OnTabChangeListener {
    private final byte[] keys = new byte[6];
    private TabHost tabs;
    private AccountTabView summary;
    private HoldingsView holdings;
    private OrderBookTab orderStatus;
    private OrderDetailPage orderDetail;
    private OrderTicketView modifyTicket;
    private OrderBookPage orderHistory;
    private TransactionHistoryTabs transactions;
    private String shown = null;

    public SnapshotAccountPage() {
        super((short) 303);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        for (int i = 0; i < keys.length; i++) {
            keys[i] = SubscriptionIdManager.getInstance().acquireId();
        }
        Activity host = getParent() != null ? getParent() : this;
        ParentTab parentTab = (ParentTab) getIntent().getSerializableExtra("parent_tab");
        summary = new AccountTabView(host, keys[0]);
        holdings = new HoldingsView(host, parentTab, keys[1]);
        orderStatus = new OrderBookTab(host, keys[2], this);
        orderDetail = new OrderDetailPage(host, this);
        modifyTicket = new OrderTicketView(host, parentTab, this, keys[3]);
        orderHistory = new OrderBookPage(host, keys[4], this);
        transactions = new TransactionHistoryTabs(host);
        setContentView(R.layout.account_page);
        tabs = (TabHost) findViewById(R.id.account_tab_host);
        tabs.setup();
        addTab("ACCOUNT_SUMMARY", R.string.header_title, summary);
        addTab("HOLDINGS", R.string.holdings_title, holdings);
        addTab("ORDER_STATUS", R.string.order_book_header, orderStatus);
        addTab("ORDER_HISTORY", R.string.order_book_title, orderHistory);
        addTab("TRANSACTION_HISTORY", R.string.transaction_history_title, transactions);
        addTab("ORDER_DETAIL", R.string.detail, orderDetail);
        addTab("MODIFY_ORDER", R.string.order_title, modifyTicket);
        // the order's detail and ticket are opened from the order status list only
        tabs.getTabWidget().getChildTabViewAt(5).setVisibility(View.GONE);
        tabs.getTabWidget().getChildTabViewAt(6).setVisibility(View.GONE);
        tabs.setOnTabChangedListener(this);
    }

    private void addTab(String tag, int label, TabHost.TabContentFactory view) {
        tabs.addTab(tabs.newTabSpec(tag).setIndicator(getText(label)).setContent(view));
    }

    @Override
    protected void onResume() {
        super.onResume();
        String tag = tabs.getCurrentTabTag();
        shown = null;
        onTabChanged(tag);
    }

    @Override
    protected void onPause() {
        leave(shown);
        shown = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (byte key : keys) {
            SubscriptionIdManager.getInstance().releaseId(key);
        }
        super.onDestroy();
    }

    /**
     * Heard from the lists (switch to the tab of the tag) and from the tab host (a tab was shown).
     */
    @Override
    public void onTabChanged(String tag) {
        if (!tag.equals(tabs.getCurrentTabTag())) {
            tabs.setCurrentTabByTag(tag);
        } else if (!tag.equals(shown)) {
            leave(shown);
            shown = tag;
            enter(tag);
        }
    }

    private short language() {
        Byte language = (Byte) GlobalStore.getInstance().get("LANGUAGE");
        return language == null ? 1 : language.byteValue();
    }

    private void enter(String tag) {
        if ("ACCOUNT_SUMMARY".equals(tag)) {
            summary.bindLabels();
            summary.attach();
            summary.start();
        } else if ("HOLDINGS".equals(tag)) {
            holdings.setMode(language());
            holdings.subscribe();
            holdings.refresh();
        } else if ("ORDER_STATUS".equals(tag)) {
            orderStatus.setLanguage(language());
            orderStatus.registerListeners();
            orderStatus.requestOrderBook();
        } else if ("ORDER_DETAIL".equals(tag)) {
            orderDetail.refresh();
            orderDetail.setStockName((String) GlobalStore.getInstance().get("ORDER_BOOK_STOCK_NAME"));
            orderDetail.setOrder((QuoteEvent) GlobalStore.getInstance().get("ORDER_BOOK_ORDER"));
            orderDetail.show();
        } else if ("MODIFY_ORDER".equals(tag)) {
            modifyTicket.applyLanguage(language());
            modifyTicket.registerListeners();
            modifyTicket.markOrderChanged();
            modifyTicket.loadOrderData();
            modifyTicket.refreshOrderView();
            modifyTicket.showHistory();
        } else if ("ORDER_HISTORY".equals(tag)) {
            orderHistory.onLanguageChanged(language());
            orderHistory.registerListeners();
            orderHistory.reloadOrders();
        } else if ("TRANSACTION_HISTORY".equals(tag)) {
            transactions.applyMode(language());
            transactions.reloadHistory();
        }
    }

    private void leave(String tag) {
        if ("ACCOUNT_SUMMARY".equals(tag)) {
            summary.detach();
        } else if ("HOLDINGS".equals(tag)) {
            holdings.unsubscribe();
        } else if ("ORDER_STATUS".equals(tag)) {
            orderStatus.unregisterListeners();
            orderStatus.reset();
        } else if ("MODIFY_ORDER".equals(tag)) {
            modifyTicket.unregisterListeners();
        } else if ("ORDER_HISTORY".equals(tag)) {
            orderHistory.unregisterListeners();
        } else if ("TRANSACTION_HISTORY".equals(tag)) {
            transactions.reset();
        }
    }
}
