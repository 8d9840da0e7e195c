package com.evvevik.centaline.accountpage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TabHost;

import com.evvevik.centaline.accountpage.listener.TabChangeListener;
import com.evvevik.centaline.accountpage.orderbook.AccountTabView;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.market.manager.SubscriptionIdManager;
import com.evvevik.util.app.GlobalStore;

/**
 * What the two account pages (303) share: their views as tabs, each set up when its tab shows
 * and undone when it leaves; each view hears its replies under its own key (the account summary,
 * the first tab, under the first); the views show their dialogs on the tab host. The views switch
 * tabs through onTabChanged.
 */
abstract class AccountPage extends MTActivity implements TabChangeListener, TabHost.OnTabChangeListener {
    final byte[] keys;
    TabHost tabs;
    private AccountTabView summary;
    private String shown = null;

    AccountPage(int views) {
        super((short) 303);
        keys = new byte[views];
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        for (int i = 0; i < keys.length; i++) {
            keys[i] = SubscriptionIdManager.getInstance().acquireId();
        }
        Activity host = getParent() != null ? getParent() : this;
        summary = new AccountTabView(host, keys[0]);
        createViews(host, (ParentTab) getIntent().getSerializableExtra("parent_tab"));
        setContentView(R.layout.account_page);
        tabs = (TabHost) findViewById(R.id.account_tab_host);
        tabs.setup();
        addTab("ACCOUNT_SUMMARY", R.string.header_title, summary);
        addTabs();
        tabs.setOnTabChangedListener(this);
    }

    abstract void createViews(Activity host, ParentTab parentTab);

    abstract void addTabs();

    abstract void enter(String tag);

    abstract void leave(String tag);

    void addTab(String tag, int label, TabHost.TabContentFactory view) {
        tabs.addTab(tabs.newTabSpec(tag).setIndicator(getText(label)).setContent(view));
    }

    @Override
    protected void onResume() {
        super.onResume();
        shown = null;
        onTabChanged(tabs.getCurrentTabTag());
    }

    @Override
    protected void onPause() {
        leaveTab(shown);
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
     * Heard from the views (switch to the tab of the tag) and from the tab host (a tab was shown).
     */
    @Override
    public void onTabChanged(String tag) {
        if (!tag.equals(tabs.getCurrentTabTag())) {
            tabs.setCurrentTabByTag(tag);
        } else if (!tag.equals(shown)) {
            leaveTab(shown);
            shown = tag;
            if ("ACCOUNT_SUMMARY".equals(tag)) {
                summary.bindLabels();
                summary.attach();
                summary.start();
            } else {
                enter(tag);
            }
        }
    }

    private void leaveTab(String tag) {
        if ("ACCOUNT_SUMMARY".equals(tag)) {
            summary.detach();
        } else {
            leave(tag);
        }
    }

    short language() {
        Byte language = (Byte) GlobalStore.getInstance().get("LANGUAGE");
        return language == null ? 1 : language.byteValue();
    }
}
