/*
 * One-method callback for refreshing a single item of any type.
 */
package com.evvevik.util.listener;

public interface Refreshable {
    void refreshItem(Object item);
}
