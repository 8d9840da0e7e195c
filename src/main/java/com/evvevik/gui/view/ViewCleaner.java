/*
 * Walks a view tree depth first, clearing each background's callback and then emptying every group
 * except adapter views; a null view ends that branch.
 */
package com.evvevik.gui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Releases a view tree's drawables and listeners so that the page can be collected.
 */
public final class ViewCleaner {

    public static void releaseViews(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the callback drops the drawable's reference back to its view.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseViews(group.getChildAt(i));
            }
            // AdapterView throws UnsupportedOperationException on removeAllViews, so its children
            // are released above but left attached.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
