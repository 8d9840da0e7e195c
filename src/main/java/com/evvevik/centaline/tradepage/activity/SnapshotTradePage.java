package com.evvevik.centaline.tradepage.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.centaline.tradepage.callback.QuoteInfoCallback;
import com.evvevik.centaline.tradepage.panel.TradeOrderPanel;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.market.cache.SpreadTableCache;
import com.evvevik.util.app.GlobalStore;

/**
 * The trade tab of snapshot mode (page 302): the snapshot order panel under the time and market
 * status of its quote. The panel hears its replies while the tab is shown, and each showing
 * applies a copied order or starts a new one.
 */
public class SnapshotTradePage extends TradePage implements QuoteInfoCallback {
    private TradeOrderPanel panel;
    private TextView quoteInfo;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        panel = new TradeOrderPanel(this, (ParentTab) getIntent().getSerializableExtra("parent_tab"), listenerKey, this, this);
        panel.setTickTables(SpreadTableCache.getInstance().getSpreadTables());
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        quoteInfo = new TextView(this);
        page.addView(quoteInfo);
        page.addView(panel.createTabContent(null), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Byte language = (Byte) GlobalStore.getInstance().get("LANGUAGE");
        panel.setMarketType(language == null ? 1 : language.byteValue());
        panel.registerListeners();
        panel.onStart();
    }

    /**
     * The panel's onStop shows the Account tab, so leaving the tab only stops its listeners.
     */
    @Override
    protected void onPause() {
        panel.unregisterListeners();
        super.onPause();
    }

    @Override
    public void showQuoteInfo(String date, String time, String status) {
        quoteInfo.setText(date + " " + time + " " + status);
    }
}
