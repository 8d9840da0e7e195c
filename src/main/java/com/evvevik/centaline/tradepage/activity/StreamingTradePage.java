package com.evvevik.centaline.tradepage.activity;

import android.os.Bundle;

import com.evvevik.centaline.tradepage.panel.StreamingTradeOrderPanel;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.market.cache.SpreadTableCache;
import com.evvevik.util.app.GlobalStore;

/**
 * The trade tab of streaming mode (page 302): the streaming order panel, fed by the streamer
 * while the tab is shown. Each showing applies a copied order or starts a new one.
 */
public class StreamingTradePage extends TradePage {
    private StreamingTradeOrderPanel panel;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        panel = new StreamingTradeOrderPanel(this, (ParentTab) getIntent().getSerializableExtra("parent_tab"), listenerKey, this);
        panel.setPriceTable(SpreadTableCache.getInstance().getSpreadTables());
        setContentView(panel.createTabContent(null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Byte language = (Byte) GlobalStore.getInstance().get("LANGUAGE");
        panel.applyTexts(language == null ? 1 : language.byteValue());
        panel.registerListeners();
        panel.onStart();
    }

    /**
     * The panel's onStop shows the Account tab, so leaving the tab starts the panel afresh
     * instead, which drops the code's subscriptions, and stops its listeners.
     */
    @Override
    protected void onPause() {
        panel.onStart();
        panel.unregisterListeners();
        super.onPause();
    }
}
