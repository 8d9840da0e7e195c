package com.evvevik.iasia.listener;

/**
 * Listener type of a MessageDispatcher map that has no add method.
 */
public interface MarketStatusResListener {
}
