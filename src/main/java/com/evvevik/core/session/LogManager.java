package com.evvevik.core.session;

import android.util.Log;

import com.evvevik.app.session.FeatureFlags;
import com.evvevik.app.stock.StockInfo;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Single sign-on holder: the broker code, user and ticket of the entitlement server's answer,
 * the entitlements, and the middleware ids that quote requests carry.
 */
public final class LogManager {
    private static LogManager instance = null;
    private int brokerId = 0;
    private boolean enabled = false;
    private String userId = null;
    private String target = null;
    private String sourceName = null;
    private ArrayList<StockInfo> stockList = new ArrayList<StockInfo>();

    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    /**
     * The entitlements are the live flag set of FeatureFlags.
     */
    public static HashSet<String> getEntitlements() {
        return FeatureFlags.getInstance().getFlags();
    }

    public int getBrokerId() {
        return brokerId;
    }

    public void setCode(int code) {
        this.brokerId = code;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUserId() {
        return userId;
    }

    public void setUser(String user) {
        this.userId = user;
    }

    /**
     * The ticket that the streamer and quote servers accept for this user.
     */
    public String getTarget() {
        return target;
    }

    public void setToken(String token) {
        this.target = token;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public synchronized void setStockList(ArrayList<StockInfo> stockList) {
        this.stockList = stockList;
    }

    public synchronized void refreshStockList() {
        if (stockList == null) {
            stockList = new ArrayList<StockInfo>();
        }
    }

    public String getSessionId() {
        return SessionStore.getInstance().getSessionId();
    }

    public String getAccountId() {
        return SessionStore.getInstance().getAccountId();
    }

    public String getClientId() {
        return SessionStore.getInstance().getClientId();
    }

    public void log(String message) {
        Log.i(LogManager.class.getSimpleName(), message);
    }
}
