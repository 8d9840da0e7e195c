package com.evvevik.market.quotes;

import java.util.ArrayList;

/**
 * Holds stock items in list order. toString prints one "[code] name" line per item.
 */
public final class StockList {
    private ArrayList<StockItem> items = new ArrayList<StockItem>();

    /**
     * Overrides method from base class to provide a text representation of this object.
     * 
     * @return a text representation of this object
     */
    @Override
    public final String toString() {
        String text = "Stock List\n";
        for (StockItem item : items) {
            text += item.toString() + "\n";
        }
        return text;
    }

    // ===================
    // Inner classes
    // ===================
    /**
     * Inner Java Bean class to store the details of a stock name.
     * 
     */
    public final class StockItem {
        private String code = null;
        private String name = null;

        @Override
        public final String toString() {
            return "[" + code + "] " + name;
        }
    }
}
