package com.evvevik.app.network.parsers;

import com.evvevik.app.model.ResponseInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the token answer: UTF-8 "key=value" lines with the keys enabled, code, user, token and
 * extra. Unknown keys and lines without "=" are skipped.
 */
public final class ResponseInfoParser {

    public ResponseInfo parse(InputStream in) throws IOException {
        ResponseInfo info = new ResponseInfo();
        for (String[] field : KeyValueLines.read(in)) {
            String key = field[0];
            String value = field[1];
            if (key.equals("enabled")) {
                info.setEnabled(Boolean.parseBoolean(value));
            } else if (key.equals("code")) {
                info.setCode(Integer.parseInt(value));
            } else if (key.equals("user")) {
                info.setUser(value);
            } else if (key.equals("token")) {
                info.setToken(value);
            } else if (key.equals("extra")) {
                info.setExtra(value);
            }
        }
        return info;
    }
}
