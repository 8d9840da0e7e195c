package com.evvevik.centaline.accountpage.activity;

import android.app.Activity;

import com.evvevik.centaline.accountpage.orderbook.OrderListView;
import com.evvevik.centaline.accountpage.orderbook.OrderTabsView;
import com.evvevik.centaline.accountpage.orderbook.TradeListView;
import com.evvevik.centaline.accountpage.orderbook.TransactionHistoryPage;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.tab.ParentTab;

/**
 * The account tab of streaming mode (page 303): account summary, holdings with live prices, the
 * orders (status list, detail and the live modify ticket, switched inside by tag), order history
 * and transaction history. An order chosen in the history opens in the orders tab.
 */
public class StreamingAccountPage extends AccountPage {
    private TradeListView holdings;
    private OrderTabsView orders;
    private OrderListView orderHistory;
    private TransactionHistoryPage transactions;

    public StreamingAccountPage() {
        super(3);
    }

    @Override
    void createViews(Activity host, ParentTab parentTab) {
        holdings = new TradeListView(host, parentTab, keys[1]);
        orders = new OrderTabsView(host, parentTab);
        orderHistory = new OrderListView(host, keys[2], this);
        transactions = new TransactionHistoryPage(host);
    }

    @Override
    void addTabs() {
        addTab("HOLDINGS", R.string.holdings_title, holdings);
        addTab("ORDERS", R.string.order_book_header, orders);
        addTab("ORDER_HISTORY", R.string.order_book_title, orderHistory);
        addTab("TRANSACTION_HISTORY", R.string.transaction_history_title, transactions);
    }

    /**
     * The orders tab's own tags (ORDER_STATUS, ORDER_DETAIL, MODIFY_ORDER) show the orders tab and
     * go on to it.
     */
    @Override
    public void onTabChanged(String tag) {
        if ("ORDER_STATUS".equals(tag) || "ORDER_DETAIL".equals(tag) || "MODIFY_ORDER".equals(tag)) {
            super.onTabChanged("ORDERS");
            orders.onTabChanged(tag);
        } else {
            super.onTabChanged(tag);
        }
    }

    @Override
    void enter(String tag) {
        if ("HOLDINGS".equals(tag)) {
            holdings.setPriceType(language());
            holdings.registerListeners();
            holdings.refresh();
        } else if ("ORDERS".equals(tag)) {
            orders.applyLanguage(language());
            orders.onTabChanged("ORDER_STATUS");
        } else if ("ORDER_HISTORY".equals(tag)) {
            orderHistory.setMarketType(language());
            orderHistory.register();
            orderHistory.reloadForPeriod();
        } else if ("TRANSACTION_HISTORY".equals(tag)) {
            transactions.setPriceType(language());
            transactions.refresh();
        }
    }

    @Override
    void leave(String tag) {
        if ("HOLDINGS".equals(tag)) {
            holdings.subscribeQuotes();
            holdings.unregisterListeners();
        } else if ("ORDERS".equals(tag)) {
            orders.resetTabs();
        } else if ("ORDER_HISTORY".equals(tag)) {
            orderHistory.cancelSubscriptions();
            orderHistory.unregister();
        } else if ("TRANSACTION_HISTORY".equals(tag)) {
            transactions.clearData();
        }
    }
}
