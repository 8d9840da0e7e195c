package com.evvevik.app.stock;

/**
 * One stock of the news button list.
 */
public final class StockInfo {
    public final String code;
    public final String name;

    public StockInfo(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
