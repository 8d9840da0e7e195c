/*
 * Sets one timeout for both connect and read, lets the caller's parser consume the body, and
 * disconnects whether parsing returns or throws.
 */
package com.evvevik.app.network.requests;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET whose answer body a parser reads.
 */
public final class HttpGet {

    public interface BodyParser<T> {
        T parse(InputStream body) throws IOException;
    }

    public static <T> T fetch(URL url, int timeout, BodyParser<T> parser) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try {
            // An error status (400 and up) makes getInputStream throw an IOException, so the
            // parser never runs.
            return parser.parse(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
