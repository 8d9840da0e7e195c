/*
 * Lists the user's done trades in a scrolling table and fills in their stock names. onResume
 * empties the list, registers this tab under its key with both dispatchers, and sends the query.
 * Each record reply appends to records and redraws the whole table. refresh batches the codes
 * still unnamed into one quote request, and the snapshot replies fill in names and redraw again. A
 * click on a row puts the record and its name into GlobalStore and asks the listener for the
 * detail tab. onPause must pair with onResume, since both dispatchers hold this tab under the same
 * key.
 */
package com.evvevik.centaline.accountpage.orderbook;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.callback.ServiceListener;
import com.evvevik.centaline.accountpage.listener.TabChangeListener;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.core.packet.response.HeartbeatMessage;
import com.evvevik.core.packet.response.ReportUpdate;
import com.evvevik.core.session.LogManager;
import com.evvevik.market.common.LanguageCode;
import com.evvevik.market.quotes.QuoteSnapshot;
import com.evvevik.market.quotes.StockQuote;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.quote.listener.TradeCallback;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.util.app.GlobalStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The user's done trades, newest last: asked of the middleware with a limited query
 * (QUERY_TYPE); each record comes back as a HeartbeatMessage on the service listener path, and the
 * stock names as snapshot quotes. A row opens the record in the detail tab.
 */
public class TransactionHistoryRecordTab implements TabHost.TabContentFactory, ServiceListener, TradeCallback, View.OnClickListener {
    static final String QUERY_TYPE = "TRANSACTION";
    static final int LIMIT = 100;
    private final Activity activity;
    /**
     * The key this tab is registered under with both the service dispatcher and the quote
     * dispatcher.
     */
    private final byte key;
    private final TabChangeListener listener;
    private final ScrollView content;
    private final TableLayout table;
    private final ArrayList<HeartbeatMessage> records = new ArrayList<HeartbeatMessage>();
    /**
     * Maps stock code to name; it is kept across onResume, so names found earlier show at once.
     */
    private final HashMap<String, String> names = new HashMap<String, String>();
    /** Codes whose names were asked for. */
    private final HashSet<String> asked = new HashSet<String>();
    /**
     * Passed as a byte to LanguageCode.fromIndex when names are asked for; set through setMode.
     */
    private short mode = 1;

    public TransactionHistoryRecordTab(Activity activity, byte key, TabChangeListener listener) {
        this.activity = activity;
        this.key = key;
        this.listener = listener;
        table = new TableLayout(activity);
        content = new ScrollView(activity);
        content.addView(table);
    }

    public void setMode(short mode) {
        this.mode = mode;
    }

    public void clearTable() {
        table.removeAllViews();
    }

    /**
     * Stops hearing records and names.
     */
    public void onPause() {
        MessageDispatcher.getInstance().removeServiceListener(key);
        QuoteDispatcher.getInstance().removeTradeCallback(key);
    }

    public void reset() {
        records.clear();
    }

    /**
     * Asks for the records again.
     */
    public void onResume() {
        reset();
        clearTable();
        MessageDispatcher.getInstance().addServiceListener(key, this);
        QuoteDispatcher.getInstance().addTradeCallback(key, this);
        try {
            // The listeners are registered before the query is sent, so its replies are heard; a
            // failed send is swallowed and the table stays empty.
            RequestSender.getInstance().sendQueryWithLimit(QUERY_TYPE, LIMIT);
        } catch (Exception e) {
            // not connected: the list stays empty
        }
    }

    /**
     * Draws the records, and asks for the names not known yet.
     */
    public void refresh() {
        clearTable();
        ArrayList<String> unnamed = new ArrayList<String>();
        for (HeartbeatMessage record : records) {
            TableRow row = new TableRow(activity);
            // The table was just cleared, so the child count is this row's index: even rows take
            // the first colour and odd rows the second.
            row.setBackgroundColor(table.getChildCount() % 2 == 0 ? 0xFF334053 : 0xFF161E2D);
            row.setTag(record);
            row.setOnClickListener(this);
            // The cells are the code, the name (an empty string until it arrives), the localized
            // side, the price and the quantity.
            for (String text : new String[] { record.getStockCode(), names.getOrDefault(record.getStockCode(), ""),
                    activity.getString(record.isBuy() ? R.string.side_buy : R.string.side_sell), record.getPrice(), record.getQuantity() }) {
                TextView cell = new TextView(activity);
                cell.setText(text);
                cell.setTextColor(Color.WHITE);
                cell.setPadding(6, 6, 6, 6);
                row.addView(cell);
            }
            table.addView(row);
            // asked.add returns false for a code seen before, so each code is requested at most
            // once in the tab's life, even if no name ever comes back.
            if (!names.containsKey(record.getStockCode()) && asked.add(record.getStockCode())) {
                unnamed.add(record.getStockCode());
            }
        }
        if (!unnamed.isEmpty()) {
            ArrayList<String> fields = new ArrayList<String>();
            fields.add("A1");
            QuoteRequester.requestQuotes(LogManager.getInstance().getUserId(), LogManager.getInstance().getSessionId(),
                    LogManager.getInstance().getAccountId(), LanguageCode.fromIndex((byte) mode), false, unnamed, fields);
        }
    }

    @Override
    public View createTabContent(String tag) {
        return content;
    }

    @Override
    public void onHeartbeat(HeartbeatMessage record) {
        // Only messages that report a record are kept, and each one redraws every row.
        if (record.isRecord()) {
            records.add(record);
            refresh();
        }
    }

    @Override
    public void onQuoteSnapshot(QuoteSnapshot snapshot) {
        boolean named = false;
        for (StockQuote quote : snapshot.getQuotes()) {
            for (HeartbeatMessage record : records) {
                // A name is taken only for a code among the records that is not already named, and
                // the table is redrawn only if some name was new.
                if (record.getStockCode().equals(quote.getCode()) && !names.containsKey(quote.getCode())) {
                    names.put(quote.getCode(), quote.getName());
                    named = true;
                }
            }
        }
        if (named) {
            refresh();
        }
    }

    @Override
    public void onClick(View row) {
        HeartbeatMessage record = (HeartbeatMessage) row.getTag();
        // Both values are stored before the listener switches tabs; a code with no name yet stores
        // an empty string.
        GlobalStore.getInstance().put("TRANSACTION_HISTORY_RECORD", record);
        GlobalStore.getInstance().put("TRANSACTION_HISTORY_STOCK_NAME", names.getOrDefault(record.getStockCode(), ""));
        listener.onTabChanged("TRANSACTION_HISTORY_DETAIL");
    }

    @Override
    public void onUserId(ReportUpdate reportUpdate) {
    }

    @Override
    public void onServiceLost() {
    }
}
