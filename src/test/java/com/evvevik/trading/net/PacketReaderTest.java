/*
 * Drives ConnectionManager's futures connection against a ServerSocket this test opens on the
 * loopback interface, after pointing ServerConfig.futuresHost and futuresPort at that socket. The
 * test writes frames through send and records events in heard: "in" and "out" come from the
 * connection listener, and "trade" comes from the trade listener, both under key 94. pumpUntil
 * runs the main looper until a given event is heard. The finally block closes the connection,
 * removes both listeners and restores the config, so later tests see the defaults.
 */
package com.evvevik.trading.net;

import android.os.Looper;

import com.evvevik.core.config.ServerConfig;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.trading.error.StatusException;
import com.evvevik.trading.listener.ConnectionListener;
import com.evvevik.trading.manager.ConnectionManager;

import java.io.DataOutputStream;
import java.net.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The futures session over a socket of this test, as the streamer speaks it. */
@RunWith(RobolectricTestRunner.class)
public class PacketReaderTest {
    /**
     * Holds events in the order they were heard; the assertions compare the whole list, so both
     * order and duplicates count.
     */
    private final List<String> heard = new ArrayList<String>();

    /**
     * Writes a four-byte big-endian length followed by one byte per value: send(out, 7, 94) writes
     * 00 00 00 02 07 5E. writeByte keeps only the low 8 bits of each value.
     */
    private static void send(DataOutputStream out, int... body) throws Exception {
        out.writeInt(body.length);
        for (int b : body) {
            out.writeByte(b);
        }
        out.flush();
    }

    /**
     * Polls every 20 ms and idles the main looper each time, so callbacks posted there run. On
     * timeout it returns quietly, which is why callers assert afterwards.
     */
    private void pumpUntil(String event, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; !heard.contains(event) && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pendingLoginUnknownFramesAndDropsOfTheFuturesSession() throws Exception {
        String host = ServerConfig.futuresHost;
        int port = ServerConfig.futuresPort;
        // Port 0 lets the system choose a free port, and the socket is bound to loopback only.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ConnectionManager manager = ConnectionManager.getInstance();
        ConnectionListener listener = new ConnectionListener() {
            public void onStandardLoggedIn() {}
            public void onStandardDisconnected() {}
            public void onFuturesLoggedIn() { heard.add("in"); }
            public void onFuturesDisconnected() { heard.add("out"); }
            public void onKicked() {}
        };
        manager.addListener((byte) 94, listener);
        QuoteDispatcher.getInstance().addTradeListener((byte) 94, message -> heard.add("trade"));
        try {
            // Set before connectFutures so the connection goes to this test's server.
            ServerConfig.futuresHost = "localhost";
            ServerConfig.futuresPort = server.getLocalPort();
            manager.connectFutures();
            // Blocks until the app's connection arrives.
            DataOutputStream out = new DataOutputStream(server.accept().getOutputStream());
            send(out, 99, 1, 2, 3); // a kind the app does not know
            send(out, 1, 2, 1, 0, 0, 0, 0, 0, 0); // futures login pending
            send(out, 7, 0); // a trade for key 0, which no page is given
            send(out, 7, 94);
            pumpUntil("trade", 3000);
            // Of the four frames, only the trade for key 94 produces an event. The unknown kind,
            // the pending login and the key-0 trade produce nothing.
            assertEquals(List.of("trade"), heard);
            assertFalse(manager.isFuturesLoggedIn());
            // Differs from the pending frame only in its seventh body byte (0 there, 1 here), and
            // this frame brings the "in" event.
            send(out, 1, 2, 1, 0, 0, 0, 1, 0, 0);
            pumpUntil("in", 3000);
            assertTrue(manager.isFuturesLoggedIn());
            // Closing the server's side of the stream ends the session from outside the app, which
            // should bring the "out" event.
            out.close();
            pumpUntil("out", 3000);
            assertFalse(manager.isFuturesConnected() || manager.isFuturesLoggedIn());
            // Once the session has dropped, a futures subscription throws StatusException.
            assertThrows(StatusException.class, () -> QuoteRequester.subscribeFutures((byte) 94, 42));
            // a session the app closes itself is not reported as dropped
            manager.connectFutures();
            // Accepts the second connection so that it is fully open before the app closes it.
            server.accept();
            manager.closeFuturesConnection();
            // "never" is never heard, so this pumps for the full second, giving any late "out"
            // event time to arrive.
            pumpUntil("never", 1000);
            assertEquals(List.of("trade", "in", "out"), heard);
        } finally {
            manager.closeFuturesConnection();
            manager.removeListener((byte) 94, listener);
            QuoteDispatcher.getInstance().removeTradeListener((byte) 94);
            server.close();
            ServerConfig.futuresHost = host;
            ServerConfig.futuresPort = port;
        }
    }
}
