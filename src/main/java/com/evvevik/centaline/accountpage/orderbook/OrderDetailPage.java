/*
 * Shows one order chosen from the order status list. setOrder stores only the order and
 * setStockName stores only the name; show then formats both into the text view. refresh relabels
 * the back button and then calls show. Clicking back asks the listener for the "ORDER_STATUS" tab.
 */
package com.evvevik.centaline.accountpage.orderbook;

import android.app.Activity;
import android.view.View;

import com.evvevik.centaline.accountpage.listener.TabChangeListener;
import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.core.packet.response.QuoteEvent;

/**
 * The detail of the order chosen in the order status list, with a way back to the list.
 */
public final class OrderDetailPage extends DetailTab {
    private QuoteEvent order = null;

    public OrderDetailPage(Activity activity, TabChangeListener listener) {
        super(activity, listener);
        refresh();
    }

    /**
     * Relabels the page in the current language.
     */
    public void refresh() {
        backButton.setText(R.string.order_status);
        show();
    }

    public void clear() {
        order = null;
        details.setText("");
    }

    public void setOrder(QuoteEvent order) {
        this.order = order;
    }

    public void show() {
        // With no order, show leaves the text as it is, so a cleared page stays empty until
        // setOrder and then show are called.
        if (order == null) {
            return;
        }
        // Eleven values fill order_detail_format in order; an order type or status with no known
        // text is shown as its raw code.
        details.setText(activity.getString(R.string.order_detail_format, order.getOrderId(), order.getStockCode(), stockName,
                activity.getText(order.isBuy() ? R.string.side_buy : R.string.side_sell),
                AccountPageState.toOrderTypeName(activity, order.getOrderType()), order.getPrice(), order.getQuantity(),
                order.getFilledQuantity(), order.getOutstandingQuantity(), AccountPageState.getStatusText(activity, order.getStatus()),
                order.getOrderTime()));
    }

    @Override
    public void onClick(View view) {
        listener.onTabChanged("ORDER_STATUS");
    }
}
