/*
 * Holds a process-wide key-to-object map behind one lazily created instance; every read and write
 * is synchronized on that instance, so a value put by one page is seen by a page on another
 * thread.
 */
package com.evvevik.util.app;

import java.util.HashMap;

/**
 * The one map of values that one page writes and another reads (IS_LOGOUT, NETWORK_PROBLEM, ...).
 */
public final class GlobalStore {
    private static GlobalStore instance = null;
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public static synchronized GlobalStore getInstance() {
        if (instance == null) {
            instance = new GlobalStore();
        }
        return instance;
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns the removed value, or null when nothing was stored, so a reader can take a one-shot
     * flag and clear it in one call.
     */
    public synchronized Object remove(String key) {
        return values.remove(key);
    }
}
