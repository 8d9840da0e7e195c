package com.evvevik.util.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Page code to Activity class map, and the pages that are live under their codes.
 */
public final class PageRegistry {
    private static PageRegistry instance = null;
    private HashMap<Short, Class> pageClasses = new HashMap<Short, Class>();
    private final HashMap<Short, Activity> pages = new HashMap<Short, Activity>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized PageRegistry getInstance() {
        if (instance == null) {
            instance = new PageRegistry();
        }
        return instance;
    }

    public synchronized void setPageClasses(HashMap<Short, Class> pageClasses) {
        this.pageClasses = pageClasses;
    }

    /**
     * Replaces the class mapped to a code.
     */
    public synchronized void registerPage(Short code, Class pageClass) {
        pageClasses.put(code, pageClass);
    }

    public synchronized void register(Short code, Activity page) {
        pages.put(code, page);
    }

    public synchronized void unregister(Short code) {
        pages.remove(code);
    }

    public synchronized Intent createIntent(Context context, Short code) {
        return new Intent(context, pageClasses.get(code));
    }

    /**
     * Starts the page mapped to the code. Callers on other threads (the streamer readers) are
     * moved to the main thread.
     */
    public void openPage(final Context context, final Short code) {
        final Intent intent = createIntent(context, code);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            context.startActivity(intent);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        }
    }
}
