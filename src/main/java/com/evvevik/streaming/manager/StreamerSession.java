package com.evvevik.streaming.manager;

/**
 * The streamer session of this process. The login tasks take it before each streamer login;
 * the session state itself (connections and login flags) is kept by ConnectionManager.
 */
public final class StreamerSession {
    private static StreamerSession instance = null;

    public static synchronized StreamerSession getInstance() {
        if (instance == null) {
            instance = new StreamerSession();
        }
        return instance;
    }
}
