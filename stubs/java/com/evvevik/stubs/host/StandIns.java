package com.evvevik.stubs.host;

import com.evvevik.stubs.entitlement.EntitlementServer;
import com.evvevik.stubs.quotes.SnapshotServer;
import com.evvevik.stubs.streamer.QuoteStreamer;
import com.evvevik.stubs.trading.TradingServer;

import java.io.IOException;

/**
 * Starts the stand-in servers of stubs/ on the ports the app uses (trading 5000, entitlement
 * 8080, streamer 5001 and 5002, snapshot quotes 443); start() starts again any that was stopped.
 */
public final class StandIns {
    public static TradingServer trading = null;
    public static EntitlementServer entitlement = null;
    public static QuoteStreamer streamer = null;
    public static SnapshotServer snapshot = null;

    public static synchronized void start() throws IOException {
        if (trading == null) {
            trading = TradingServer.start(5000);
        }
        if (entitlement == null) {
            entitlement = EntitlementServer.start(8080);
        }
        if (streamer == null) {
            streamer = QuoteStreamer.start(5001, 5002);
        }
        if (snapshot == null) {
            snapshot = SnapshotServer.start(443);
        }
    }

    public static synchronized void stopTrading() throws IOException {
        trading.close();
        trading = null;
    }
}
