package com.evvevik.app.network.parsers;

import com.evvevik.app.stock.StockInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the news button answer: one UTF-8 "stock=code,name" line per stock, in list order.
 */
public final class NewsButtonParser {

    public ArrayList<StockInfo> parse(InputStream in) throws IOException {
        ArrayList<StockInfo> stocks = new ArrayList<StockInfo>();
        for (String[] field : KeyValueLines.read(in)) {
            if (field[0].equals("stock")) {
                String[] fields = field[1].split(",", 2);
                stocks.add(new StockInfo(fields[0], fields.length > 1 ? fields[1] : ""));
            }
        }
        return stocks;
    }
}
