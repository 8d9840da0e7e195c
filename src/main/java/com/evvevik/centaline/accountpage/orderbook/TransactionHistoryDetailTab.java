/*
 * Shows one done trade. setRecord and setStockName store the values, refresh writes them into the
 * text view, and updateLabels sets the back button's label before refreshing. The back button goes
 * through reloadHistory, which asks the listener for the "TRANSACTION_HISTORY" tab.
 */
package com.evvevik.centaline.accountpage.orderbook;

import android.app.Activity;
import android.view.View;

import com.evvevik.centaline.accountpage.listener.TabChangeListener;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.core.packet.response.HeartbeatMessage;

/**
 * One done trade of the transaction history, with a way back to the records.
 */
public final class TransactionHistoryDetailTab extends DetailTab {
    private HeartbeatMessage record = null;

    public TransactionHistoryDetailTab(Activity activity, TabChangeListener listener) {
        super(activity, listener);
        updateLabels();
    }

    public void updateLabels() {
        backButton.setText(R.string.transaction_history_title);
        refresh();
    }

    public void clear() {
        record = null;
        details.setText("");
    }

    public void setRecord(HeartbeatMessage record) {
        this.record = record;
    }

    public void refresh() {
        // Without a record the text is left as it is, so after clear it stays empty.
        if (record != null) {
            // Seven values fill transaction_detail_format, with the side given as the localized
            // buy or sell text.
            details.setText(activity.getString(R.string.transaction_detail_format, record.getOrderId(), record.getStockCode(), stockName,
                    activity.getText(record.isBuy() ? R.string.side_buy : R.string.side_sell), record.getPrice(), record.getQuantity(),
                    record.getTime()));
        }
    }

    /**
     * Back to the records, loaded again.
     */
    public void reloadHistory() {
        listener.onTabChanged("TRANSACTION_HISTORY");
    }

    @Override
    public void onClick(View view) {
        reloadHistory();
    }
}
