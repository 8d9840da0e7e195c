package com.evvevik.market.quotes;

import java.util.ArrayList;

/**
 * A snapshot reply: the quotes of the codes asked for and the time of the data.
 */
public final class QuoteSnapshot {
    private final ArrayList<StockQuote> quotes = new ArrayList<StockQuote>();
    private String date = null;
    private String time = null;

    /**
     * Reads the reply's "key=value" lines: date, time, and one quote line a code.
     */
    public QuoteSnapshot(ArrayList<String[]> lines) {
        for (String[] line : lines) {
            if ("date".equals(line[0])) {
                date = line[1];
            } else if ("time".equals(line[0])) {
                time = line[1];
            } else if ("quote".equals(line[0])) {
                quotes.add(new StockQuote(line[1]));
            }
        }
    }

    public ArrayList<StockQuote> getQuotes() {
        return quotes;
    }

    public String getUpdateTime() {
        return date == null || time == null ? null : date + " " + time;
    }
}
