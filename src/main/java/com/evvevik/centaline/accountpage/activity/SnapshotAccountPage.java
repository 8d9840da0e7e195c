/*
 * Supplies the snapshot-mode views to AccountPage and the work it runs for each tag. AccountPage
 * reserves five subscription keys before createViews, gives key 0 to the summary, and calls leave
 * for the tab going away before enter for the new one. Keys 1 to 4 go to holdings, order status,
 * the modify ticket and order history; the detail and transaction views get none. The views switch
 * tabs by calling onTabChanged with these same tag strings, so enter, leave and addTabs must spell
 * them alike.
 */
package com.evvevik.centaline.accountpage.activity;

import android.app.Activity;
import android.view.View;

import com.evvevik.centaline.accountpage.orderbook.HoldingsView;
import com.evvevik.centaline.accountpage.orderbook.OrderBookPage;
import com.evvevik.centaline.accountpage.orderbook.OrderBookTab;
import com.evvevik.centaline.accountpage.orderbook.OrderDetailPage;
import com.evvevik.centaline.accountpage.orderbook.OrderTicketView;
import com.evvevik.centaline.accountpage.orderbook.TransactionHistoryTabs;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.core.packet.response.QuoteEvent;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.util.app.GlobalStore;

/**
 * The account tab of snapshot mode (page 303): account summary, holdings, order status (with the
 * order's detail and its modify ticket, which the lists switch to by tag), order history and
 * transaction history.
 */
public class SnapshotAccountPage extends AccountPage {
    private HoldingsView holdings;
    private OrderBookTab orderStatus;
    private OrderDetailPage orderDetail;
    private OrderTicketView modifyTicket;
    private OrderBookPage orderHistory;
    private TransactionHistoryTabs transactions;

    public SnapshotAccountPage() {
        // One key for the summary plus one for each of the four keyed views below; each index 0 to
        // 4 is used once.
        super(5);
    }

    @Override
    void createViews(Activity host, ParentTab parentTab) {
        holdings = new HoldingsView(host, parentTab, keys[1]);
        orderStatus = new OrderBookTab(host, keys[2], this);
        orderDetail = new OrderDetailPage(host, this);
        modifyTicket = new OrderTicketView(host, parentTab, this, keys[3]);
        orderHistory = new OrderBookPage(host, keys[4], this);
        transactions = new TransactionHistoryTabs(host);
    }

    @Override
    void addTabs() {
        // Order matters: the summary is tab 0, so these land at 1 to 6, and the two hidden indexes
        // below are ORDER_DETAIL and MODIFY_ORDER.
        addTab("HOLDINGS", R.string.holdings_title, holdings);
        addTab("ORDER_STATUS", R.string.order_book_header, orderStatus);
        addTab("ORDER_HISTORY", R.string.order_book_title, orderHistory);
        addTab("TRANSACTION_HISTORY", R.string.transaction_history_title, transactions);
        addTab("ORDER_DETAIL", R.string.detail, orderDetail);
        addTab("MODIFY_ORDER", R.string.order_title, modifyTicket);
        // the order's detail and ticket are opened from the order status list only
        tabs.getTabWidget().getChildTabViewAt(5).setVisibility(View.GONE);
        // Hidden tabs stay reachable by tag through setCurrentTabByTag in onTabChanged.
        tabs.getTabWidget().getChildTabViewAt(6).setVisibility(View.GONE);
    }

    @Override
    void enter(String tag) {
        if ("HOLDINGS".equals(tag)) {
            // Each branch sets the language first, then registers listeners, then asks for or
            // redraws data; language() gives 1 when GlobalStore holds no LANGUAGE.
            holdings.setMode(language());
            holdings.subscribe();
            holdings.refresh();
        } else if ("ORDER_STATUS".equals(tag)) {
            orderStatus.setLanguage(language());
            orderStatus.registerListeners();
            orderStatus.requestOrderBook();
        } else if ("ORDER_DETAIL".equals(tag)) {
            orderDetail.refresh();
            // Both values come from GlobalStore; a missing entry reaches the view as null, and
            // refresh runs before they are set.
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

    @Override
    void leave(String tag) {
        // A null tag, from a pause or the first show with nothing entered, matches no branch, and
        // neither does ORDER_DETAIL, so nothing is undone for them.
        if ("HOLDINGS".equals(tag)) {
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
