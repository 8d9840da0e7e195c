package com.evvevik.snapshot.manager;

/**
 * Settings of the snapshot quote service: the broker code of the logged-in broker.
 */
public final class SnapshotSettings {
    private static SnapshotSettings instance = null;
    private byte brokerCode = 0;

    public static synchronized SnapshotSettings getInstance() {
        if (instance == null) {
            instance = new SnapshotSettings();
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
