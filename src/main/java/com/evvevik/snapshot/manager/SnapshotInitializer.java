package com.evvevik.snapshot.manager;

/**
 * Start-up hook of the snapshot side, called by the login page on the main thread.
 */
public final class SnapshotInitializer {

    /**
     * Creates the snapshot settings before any login path reads them.
     */
    public static void init() {
        SnapshotSettings.getInstance();
    }
}
