package com.evvevik.app.network.parsers;

import com.evvevik.app.model.NewsInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the auth answer: UTF-8 "key=value" lines with the keys enabled, code, user, token,
 * sourceIds (comma-separated) and sourceName. Unknown keys and lines without "=" are skipped.
 */
public final class NewsInfoParser {

    public NewsInfo parse(InputStream in) throws IOException {
        NewsInfo info = new NewsInfo();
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
            } else if (key.equals("sourceIds")) {
                for (String id : value.split(",")) {
                    if (id.length() > 0) {
                        info.getSourceIds().add(id);
                    }
                }
            } else if (key.equals("sourceName")) {
                info.setSourceName(value);
            }
        }
        return info;
    }
}
