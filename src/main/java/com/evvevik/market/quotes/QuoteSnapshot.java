package com.evvevik.market.quotes;

import java.util.ArrayList;

/**
 * A snapshot reply: the quotes of the codes asked for, the time of the data and the market
 * status ("status=" code|text, code 1 open and 0 closed).
 */
public final class QuoteSnapshot {
    private final ArrayList<StockQuote> quotes = new ArrayList<StockQuote>();
    private String date = null;
    private String time = null;
    private StatusInfo statusInfo = new StatusInfo("", "");

    /**
     * Reads the reply's "key=value" lines: date, time, and one quote line a code.
     */
    public QuoteSnapshot(ArrayList<String[]> lines) {
        for (String[] line : lines) {
            if ("date".equals(line[0])) {
                date = line[1];
            } else if ("time".equals(line[0])) {
                time = line[1];
            } else if ("status".equals(line[0])) {
                String[] status = line[1].split("\\|", 2);
                statusInfo = new StatusInfo(status[0], status.length > 1 ? status[1] : "");
            } else if ("quote".equals(line[0])) {
                quotes.add(new StockQuote(line[1]));
            }
        }
    }

    public ArrayList<StockQuote> getQuotes() {
        return quotes;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    /**
     * The market status text.
     */
    public String getStatus() {
        return statusInfo.getText();
    }

    public boolean isOpen() {
        return "1".equals(statusInfo.getCode());
    }

    public String getStatusText() {
        return statusInfo.getText();
    }

    public int getStatusCode() {
        return Integer.parseInt(statusInfo.getCode());
    }

    public StatusInfo getStatusInfo() {
        return statusInfo;
    }

    public String getUpdateTime() {
        return date == null || time == null ? null : date + " " + time;
    }
}
