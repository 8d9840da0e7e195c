package com.evvevik.gui.util;

import android.app.AlertDialog;

import com.evvevik.gui.model.ContentItem;

/**
 * Shows a content item in a dialog on the registered content screen.
 */
public final class ContentViewer {

    public static void show(ContentItem item) {
        new AlertDialog.Builder(ContentHelper.getContext())
                .setTitle(item.getTitle())
                .setMessage(item.getText())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
