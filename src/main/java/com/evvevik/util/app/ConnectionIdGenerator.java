package com.evvevik.util.app;

/**
 * Byte keys under which a page registers its listeners.
 */
public final class ConnectionIdGenerator {
    private static ConnectionIdGenerator instance = null;
    private byte lastId = 0;

    public static synchronized ConnectionIdGenerator getInstance() {
        if (instance == null) {
            instance = new ConnectionIdGenerator();
        }
        return instance;
    }

    /**
     * Ids run from 2 to 127 and then wrap; 1 is ServerConnection's own key.
     */
    public synchronized byte nextId() {
        lastId = (byte) (lastId < 2 || lastId == Byte.MAX_VALUE ? 2 : lastId + 1);
        return lastId;
    }
}
