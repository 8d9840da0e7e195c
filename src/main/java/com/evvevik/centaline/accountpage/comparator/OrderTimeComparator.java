/*
 * Compares like ComparatorByTime and SortModeOneComparator: ascending by order time through its
 * compareTo, and equal times give 0.
 */
package com.evvevik.centaline.accountpage.comparator;

import com.evvevik.core.packet.response.QuoteEvent;

import java.util.Comparator;

/**
 * Orders by the order time, lowest first.
 */
public final class OrderTimeComparator implements Comparator<QuoteEvent> {

    @Override
    public int compare(QuoteEvent a, QuoteEvent b) {
        return a.getOrderTime().compareTo(b.getOrderTime());
    }
}
