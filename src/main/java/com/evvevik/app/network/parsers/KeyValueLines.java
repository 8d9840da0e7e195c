/*
 * Turns a UTF-8 body into key/value pairs, in line order, for the answer parsers and the heartbeat
 * loop.
 */
package com.evvevik.app.network.parsers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The answers' body: UTF-8 "key=value" lines. Lines without "=" are skipped.
 */
public final class KeyValueLines {

    public static ArrayList<String[]> read(InputStream in) throws IOException {
        // Repeated keys are all kept, in order.
        ArrayList<String[]> fields = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            // Only the first '=' splits: "a=b=c" gives key "a" and value "b=c", and "x=" gives an
            // empty value.
            int split = line.indexOf('=');
            if (split >= 0) {
                fields.add(new String[] { line.substring(0, split), line.substring(split + 1) });
            }
        }
        return fields;
    }
}
