package com.evvevik.util.helper;

import android.os.Handler;

/**
 * Holds the main tab's handler, through which other threads reach the main tab.
 */
public final class HandlerRegistry {
    private static HandlerRegistry instance = null;
    private Handler handler = null;

    public static synchronized HandlerRegistry getInstance() {
        if (instance == null) {
            instance = new HandlerRegistry();
        }
        return instance;
    }

    public synchronized Handler getHandler() {
        return handler;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }
}
