/*
 * Lets an adapter be told to redraw its shown data on demand.
 */
package com.evvevik.gui.adapter;

public interface RefreshableAdapter {
    void refresh();
}
