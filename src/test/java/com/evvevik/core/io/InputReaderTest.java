/*
 * Checks the framing between PacketSender and InputReader: three encrypted frames are written to
 * one buffer and read back through a stream that returns at most three bytes per call, so every
 * frame has to be put together from many partial reads. Listeners under key 93 collect dispatched
 * notices and connection-lost events, and the finally block removes them and restores the cipher
 * key, because MessageDispatcher, ServerConnection and ServerConfig are shared by all tests.
 */
package com.evvevik.core.io;

import android.os.Looper;

import com.evvevik.callback.ConnectionStateListener;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.ServerConnection;
import com.evvevik.core.config.ServerConfig;
import com.evvevik.core.packet.request.LoginRequest;
import com.evvevik.core.packet.response.NoticeMessage;
import com.evvevik.util.crypto.cipher.AppInitializer;

import java.io.*;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Middleware frames as PacketSender writes them and InputReader reads them. */
@RunWith(RobolectricTestRunner.class)
public class InputReaderTest {

    private static void send(OutputStream wire, String text) {
        // Encrypts with whatever ServerConfig.cipherKey holds at call time, so it must only be
        // called after the key has been replaced and AppInitializer.initialize has run.
        new PacketSender(wire, AppInitializer.encrypt(text.getBytes(), ServerConfig.cipherKey)).run();
    }

    @Test
    public void splitFramesAreReadWholeAndEndOfStreamIsALostConnectionUnlessStopped() throws Exception {
        byte[] key = ServerConfig.cipherKey;
        ServerConfig.cipherKey = "frame-key".getBytes();
        // initialize comes after the new key is set, so the encryption and the reader use the same
        // key.
        AppInitializer.initialize();
        ArrayList<NoticeMessage> notices = new ArrayList<NoticeMessage>();
        // A one-element array, so the anonymous listener can count the lost connections.
        int[] lost = {0};
        MessageDispatcher.getInstance().addNoticeListener((byte) 93, notices::add);
        ServerConnection.getInstance().addStateListener((byte) 93, new ConnectionStateListener() {
            public void onSessionEnded() {}
            public void onLoginRefused() {}
            public void onLoginAccepted() {}
            public void onConnectionLost() { lost[0]++; }
        });
        try {
            ByteArrayOutputStream wire = new ByteArrayOutputStream();
            send(wire, new String(new LoginRequest("7", "snap", null, "1").getBytes()));
            String record = "\u001FHSBC\u001F60.1\u001F+0.2\u001F100\u001F6010\u001F1\u001F2";
            send(wire, "NoticeMessage\u001FHoldings" + record + record.replace("HSBC", "CLP") + "\u001Fstray");
            // A frame naming an unknown message type, which the assertions below expect to add no
            // notice.
            send(wire, "NoSuchMessage\u001Fx");
            InputStream trickle = new FilterInputStream(new ByteArrayInputStream(wire.toByteArray())) {
                public int read(byte[] b, int off, int len) throws IOException {
                    // Caps every read at three bytes, so both field and frame boundaries fall in
                    // the middle of reads.
                    return super.read(b, off, Math.min(len, 3));
                }
            };
            // The first frame is read straight from the stream; the null third argument of
            // LoginRequest comes back as an empty field.
            assertArrayEquals(new String[] {"LoginRequest", "7", "snap", "", "1"}, InputReader.readFields(trickle));
            // run consumes the remaining frames until the end of the stream, and that end counts
            // as a lost connection.
            new InputReader(trickle).run();
            // Listener calls are delivered on the main looper, so it has to idle before the
            // notices and the count are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Holdings", notices.get(0).getTitle());
            // Two items, not three: the trailing stray field is left out.
            assertEquals(2, notices.get(0).getItems().size());
            assertEquals("CLP", notices.get(0).getItems().get(1).getName());
            assertEquals(1, lost[0]);
            // the app stops its reader before it closes the socket: that read error is no loss
            InputReader[] stopped = new InputReader[1];
            // A stream whose first read stops the reader and then throws, so the error arrives
            // after stop has been called.
            stopped[0] = new InputReader(new InputStream() {
                public int read() throws IOException {
                    stopped[0].stop();
                    throw new IOException("closed");
                }
            });
            stopped[0].run();
            shadowOf(Looper.getMainLooper()).idle();
            // The count is still one, so a read error after stop raises no connection-lost call.
            assertEquals(1, lost[0]);
        } finally {
            MessageDispatcher.getInstance().removeNoticeListener((byte) 93);
            ServerConnection.getInstance().removeStateListener((byte) 93);
            ServerConfig.cipherKey = key;
        }
    }
}
