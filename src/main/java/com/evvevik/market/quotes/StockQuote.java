package com.evvevik.market.quotes;

/**
 * One stock's or index's quote in a snapshot reply: the fields of one "quote=" line,
 * code|name|lot size|spread type|reference price|last|bid|ask|change|percent|status.
 */
public final class StockQuote {
    private final String[] fields;

    public StockQuote(String line) {
        fields = line.split("\\|", -1);
    }

    public String getCode() {
        return fields[0];
    }

    public String getName() {
        return fields[1];
    }

    /**
     * The code with the exchange's suffix, e.g. "5.HK".
     */
    public String getSymbol() {
        return fields[0] + ".HK";
    }

    public int getLotSize() {
        return Integer.parseInt(fields[2]);
    }

    public byte getSpreadType() {
        return Byte.parseByte(fields[3]);
    }

    /**
     * The previous close.
     */
    public float getReferencePrice() {
        return Float.parseFloat(fields[4]);
    }

    public float getBuyPrice() {
        return Float.parseFloat(fields[6]);
    }

    public float getSellPrice() {
        return Float.parseFloat(fields[7]);
    }

    public float getLastPrice() {
        return Float.parseFloat(fields[5]);
    }

    public float getChange() {
        return Float.parseFloat(fields[8]);
    }

    public float getChangePercent() {
        return Float.parseFloat(fields[9]);
    }

    /**
     * The stock's trading status ("N" normal); empty for a code the service does not know.
     */
    public String getStatus() {
        return fields[10];
    }
}
