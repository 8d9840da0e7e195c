/*
 * Same ascending price order as ComparatorByPrice, sharing its price helper, so an empty price
 * sorts as 0.
 */
package com.evvevik.centaline.accountpage.comparator;

import com.evvevik.core.packet.response.QuoteEvent;

import java.util.Comparator;

/**
 * Orders by the price, lowest first.
 */
public final class OrderPriceComparator implements Comparator<QuoteEvent> {

    @Override
    public int compare(QuoteEvent a, QuoteEvent b) {
        return Float.compare(ComparatorByPrice.price(a), ComparatorByPrice.price(b));
    }
}
