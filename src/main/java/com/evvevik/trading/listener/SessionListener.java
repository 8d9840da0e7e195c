package com.evvevik.trading.listener;

/**
 * Session listener marker interface; it declares no callbacks
 */
public interface SessionListener {
}
