package com.evvevik.centaline.accountpage.comparator;

import com.evvevik.core.packet.response.QuoteEvent;

import java.util.Comparator;

/**
 * Orders by the price, lowest first.
 */
public final class ComparatorByPrice implements Comparator<QuoteEvent> {

    @Override
    public int compare(QuoteEvent a, QuoteEvent b) {
        return Float.compare(price(a), price(b));
    }

    /** An order without a price (type "O") sorts as 0. */
    static float price(QuoteEvent order) {
        return order.getPrice().isEmpty() ? 0f : Float.parseFloat(order.getPrice());
    }
}
