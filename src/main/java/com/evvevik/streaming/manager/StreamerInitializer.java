package com.evvevik.streaming.manager;

import com.evvevik.trading.manager.PacketDispatcher;

/**
 * Start-up hook of the streamer side, called by the login page on the main thread.
 */
public final class StreamerInitializer {

    /**
     * Creates the packet dispatcher here, so its Handlers deliver streamer messages on the main
     * thread, and the streamer settings before the login threads read them.
     */
    public static void init() {
        PacketDispatcher.getInstance();
        StreamerSettings.getInstance();
    }
}
