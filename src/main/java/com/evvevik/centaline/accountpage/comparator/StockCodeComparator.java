/*
 * Same numeric stock-code order as SortModeTwoComparator: "00700" equals "700", and a non-numeric
 * code throws NumberFormatException.
 */
package com.evvevik.centaline.accountpage.comparator;

import com.evvevik.core.packet.response.QuoteEvent;

import java.util.Comparator;

/**
 * Orders by the stock code, lowest first.
 */
public final class StockCodeComparator implements Comparator<QuoteEvent> {

    @Override
    public int compare(QuoteEvent a, QuoteEvent b) {
        return Integer.compare(Integer.parseInt(a.getStockCode()), Integer.parseInt(b.getStockCode()));
    }
}
