package com.evvevik.util.listener;

/**
 * A page that can be closed: it leaves the page registry and finishes.
 */
public interface ProgressListener {
    void closePage();
}
