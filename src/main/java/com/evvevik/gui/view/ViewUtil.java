package com.evvevik.gui.view;

import android.widget.TableLayout;

/**
 * Removes every row of a list's table before it is drawn again.
 */
public final class ViewUtil {

    public static void clearTable(TableLayout table) {
        table.removeAllViews();
    }
}
