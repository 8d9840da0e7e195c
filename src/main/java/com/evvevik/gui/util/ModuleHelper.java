package com.evvevik.gui.util;

import android.widget.TabHost;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.activity.MTTabActivity;
import com.evvevik.gui.manager.ModuleManager;

/**
 * Module types (2 quote .. 12 account) and their place in the tab host: radio position on the
 * tab bar, tab tag and label.
 */
public final class ModuleHelper {
    public static final byte MODE_SNAPSHOT = 0;
    public static final byte MODE_STREAMER = 1;
    /** Tab tags by module type, as the main tab names its tabs. */
    private static final String[] TAGS = { null, null, "streaming_quote", "streaming_watchlist",
            "streaming_news", "streaming_market_information", "streaming_fundamental", "streaming_fx",
            "inside_settings", "about_evvevik", "more", "trade", "account" };
    private static final int[] LABELS = { 0, 0, R.string.tab_quote, R.string.tab_watchlist,
            R.string.tab_news, R.string.tab_market_information, R.string.tab_fundamental, R.string.tab_fx,
            R.string.tab_inside_settings, R.string.tab_about_provider, R.string.tab_more,
            R.string.tab_trade, R.string.tab_account };
    private static byte currentMode = MODE_SNAPSHOT;

    public static synchronized byte getCurrentMode() {
        return currentMode;
    }

    public static synchronized void setCurrentMode(byte mode) {
        currentMode = mode;
    }

    public static boolean hasTab(short type) {
        return ModuleManager.getInstance().getTabModules().contains(Short.valueOf(type));
    }

    public static boolean isInMoreMenu(short type) {
        return ModuleManager.getInstance().getMoreModules().contains(Short.valueOf(type));
    }

    /**
     * The child index of the module's radio in the tab bar. A module without a tab gives the
     * first tab.
     */
    public static int getTabPosition(short type) {
        return Math.max(0, ModuleManager.getInstance().getTabModules().indexOf(Short.valueOf(type)));
    }

    public static String getTag(short type) {
        return TAGS[type];
    }

    public static int getLabel(short type) {
        return LABELS[type];
    }

    /**
     * Shows the module's tab: a module on the bar by clicking its radio, a module under More by
     * clicking More and then switching to the module's tab.
     */
    public static void openModule(MTTabActivity activity, short type) {
        if (isInMoreMenu(type)) {
            activity.getTabRadioGroup().getChildAt(getTabPosition(ModuleManager.MORE_MODULE)).performClick();
            ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(TAGS[type]);
        } else {
            activity.getTabRadioGroup().getChildAt(getTabPosition(type)).performClick();
        }
    }
}
