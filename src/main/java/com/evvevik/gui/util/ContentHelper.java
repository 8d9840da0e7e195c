package com.evvevik.gui.util;

import android.content.Context;

import com.evvevik.gui.listener.ContentListener;

/**
 * The screen that shows content for the pages (the tab host) and its context.
 */
public final class ContentHelper {
    private static Context context = null;
    private static ContentListener listener = null;

    public static synchronized void register(Context context, ContentListener listener) {
        ContentHelper.context = context;
        ContentHelper.listener = listener;
    }

    public static synchronized Context getContext() {
        return context;
    }
}
