package com.evvevik.gui.callback;

import android.graphics.drawable.BitmapDrawable;

/**
 * Events the indices pages hear from their background work.
 */
public interface PageCallback {
    void onEvent(Object event);

    void relogin();

    void onImageLoaded(BitmapDrawable bitmapDrawable);
}
