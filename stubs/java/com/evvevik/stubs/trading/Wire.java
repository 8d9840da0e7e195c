/*
 * Stand-in for the middleware ("trading server") side of the app's wire format: frames of a
 * 4-byte big-endian length and the encrypted text, the text being a tag and its fields split by
 * U+001F, encrypted with the byte-permutation stream cipher keyed by the app's cipher key.
 */
package com.evvevik.stubs.trading;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Reads and writes the middleware frames with the stand-in's own copy of the cipher. */
final class Wire {
    static final String SEPARATOR = "\u001F";

    private Wire() {
    }

    /** Reads one frame and returns its tag followed by its fields. */
    static String[] read(DataInputStream in, byte[] key) throws IOException {
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return new String(crypt(frame, key), StandardCharsets.UTF_8).split(SEPARATOR, -1);
    }

    /** Writes the tag and fields as one frame. */
    static void write(DataOutputStream out, byte[] key, String tag, Object... fields) throws IOException {
        StringBuilder text = new StringBuilder(tag);
        for (Object field : fields) {
            text.append(SEPARATOR).append(field == null ? "" : field);
        }
        byte[] frame = crypt(text.toString().getBytes(StandardCharsets.UTF_8), key);
        synchronized (out) {
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        }
    }

    /** The stream cipher; the same call encrypts and decrypts. */
    static byte[] crypt(byte[] data, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
