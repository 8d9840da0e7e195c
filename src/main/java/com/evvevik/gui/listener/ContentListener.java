/*
 * Receives data a page wants shown, as an untyped object.
 */
package com.evvevik.gui.listener;

public interface ContentListener {
    void showContent(Object data);
}
