package com.evvevik.app.network.parsers;

import com.evvevik.app.stock.StockInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the news button answer: one UTF-8 "stock=code,name" line per stock, in list order.
 */
public final class NewsButtonParser {

    public ArrayList<StockInfo> parse(InputStream in) throws IOException {
        ArrayList<StockInfo> stocks = new ArrayList<StockInfo>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (line.startsWith("stock=")) {
                String[] fields = line.substring(6).split(",", 2);
                stocks.add(new StockInfo(fields[0], fields.length > 1 ? fields[1] : ""));
            }
        }
        return stocks;
    }
}
