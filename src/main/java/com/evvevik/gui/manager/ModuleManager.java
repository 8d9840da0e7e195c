package com.evvevik.gui.manager;

import com.evvevik.core.session.LogManager;
import com.evvevik.gui.util.ModuleHelper;

import java.util.ArrayList;

/**
 * The modules of the tab host, from the entitlements: the first ones are on the tab bar and,
 * when they don't all fit, the last tab is More (module 10) and the others are under it.
 */
public final class ModuleManager {
    public static final short MORE_MODULE = 10;
    /** Tabs on the bar, counting More. */
    private static final int BAR_SIZE = 5;
    /**
     * Every module in bar order: quote, watchlist, trade, account, news, market information,
     * fundamental, FX, inside settings, about.
     */
    private static final short[] MODULES = { 2, 3, 11, 12, 4, 5, 6, 7, 8, 9 };
    private static ModuleManager instance = null;

    public static synchronized ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    public ArrayList<Short> getTabModules() {
        ArrayList<Short> modules = getModules();
        if (modules.size() <= BAR_SIZE) {
            return modules;
        }
        ArrayList<Short> tabs = new ArrayList<Short>(modules.subList(0, BAR_SIZE - 1));
        tabs.add(Short.valueOf(MORE_MODULE));
        return tabs;
    }

    public ArrayList<Short> getMoreModules() {
        ArrayList<Short> modules = getModules();
        if (modules.size() <= BAR_SIZE) {
            return new ArrayList<Short>();
        }
        return new ArrayList<Short>(modules.subList(BAR_SIZE - 1, modules.size()));
    }

    /**
     * Every module but More, in bar order. The market-data modules (quote to FX, types 2 to 7)
     * need the data entitlement of the current mode; trade, account, settings and about are
     * always there. Snapshot mode has no news and FX pages (4 and 7).
     */
    public ArrayList<Short> getModules() {
        String dataEntitlement = ModuleHelper.getCurrentMode() == ModuleHelper.MODE_STREAMER
                ? "MT_TELETEXT" : "MT_SNAPSHOT_I";
        boolean marketData = LogManager.getEntitlements().contains(dataEntitlement);
        ArrayList<Short> modules = new ArrayList<Short>();
        boolean snapshot = ModuleHelper.getCurrentMode() == ModuleHelper.MODE_SNAPSHOT;
        for (short module : MODULES) {
            if ((marketData || module > 7) && !(snapshot && (module == 4 || module == 7))) {
                modules.add(Short.valueOf(module));
            }
        }
        return modules;
    }
}
