package com.evvevik.streaming.manager;

/**
 * Settings of the streaming quote service: the broker code of the logged-in broker.
 */
public final class StreamerSettings {
    private static StreamerSettings instance = null;
    private byte brokerCode = 0;

    public static synchronized StreamerSettings getInstance() {
        if (instance == null) {
            instance = new StreamerSettings();
        }
        return instance;
    }

    /**
     * Back to the default broker (code 0).
     */
    public void reset() {
        brokerCode = 0;
    }

    public void setBrokerCode(byte brokerCode) {
        this.brokerCode = brokerCode;
    }

    public byte getBrokerCode() {
        return brokerCode;
    }
}
