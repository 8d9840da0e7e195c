package com.evvevik.gui.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import android.widget.TabHost;

import com.evvevik.gui.listener.TabContainer;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.app.PageRegistry;

import java.util.Locale;

/**
 * Base of the tab hosts: page code, the language of their texts and the way back to the login
 * page when the connection is lost.
 */
public abstract class MTTabActivity extends TabActivity implements TabContainer {
    protected final short pageCode;

    public MTTabActivity(short pageCode) {
        this.pageCode = pageCode;
    }

    /**
     * Subclasses store the language code ("LANGUAGE") before calling this; the texts are then
     * switched to that language.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyLanguage();
        refreshTexts();
    }

    public void finishActivity() {
        finish();
    }

    /**
     * Shows a page inside the tab host, in a tab of its own tagged "page_" + its code, with the
     * parent tab of the page that opens it.
     */
    public void showPage(short code, ParentTab parentTab) {
        TabHost tabHost = getTabHost();
        String tag = "page_" + code;
        tabHost.setCurrentTabByTag(tag);
        if (!tag.equals(tabHost.getCurrentTabTag())) {
            Intent intent = PageRegistry.getInstance().createIntent(this, Short.valueOf(code)).putExtra("parent_tab", parentTab);
            tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag).setContent(intent));
            tabHost.setCurrentTabByTag(tag);
        }
    }

    /**
     * Sets the screen's texts in the current language.
     */
    public void refreshTexts() {
    }

    /**
     * Opens the login page, whose onResume shows the dialog of the flag set just before
     * (IS_DUPLICATED_LOGIN, NETWORK_PROBLEM), and closes this page. The login page is still below
     * in the back stack, so it is brought forward rather than opened twice.
     */
    protected void handleDisconnection() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = PageRegistry.getInstance().createIntent(MTTabActivity.this, Short.valueOf((short) 3));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finishActivity();
            }
        });
    }

    /**
     * Language codes 1 English, 2 traditional Chinese, 3 simplified Chinese, 4 Japanese.
     */
    private void applyLanguage() {
        Object code = GlobalStore.getInstance().get("LANGUAGE");
        Locale locale = Locale.ENGLISH;
        if (code instanceof Byte) {
            switch (((Byte) code).byteValue()) {
            case 2:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 3:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 4:
                locale = Locale.JAPANESE;
                break;
            default:
                break;
            }
        }
        Resources resources = getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
