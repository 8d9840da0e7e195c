package com.evvevik.market.cache;

import com.evvevik.market.quotes.SpreadTable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The price steps the order ladders take from the shipped spread tables. */
public class SpreadTableCacheTest {

    @Test
    public void theStepChangesAtABreakpointUpAndDown() {
        SpreadTable stocks = SpreadTableCache.getInstance().getSpreadTables().get(Byte.valueOf((byte) 1));
        // the ladders ask with false for the step up and true for the step down
        assertEquals(0.01f, stocks.lookupSpread(9.99f, false), 1e-6);
        assertEquals(0.02f, stocks.lookupSpread(10.00f, false), 1e-6);
        assertEquals(0.01f, stocks.lookupSpread(10.00f, true), 1e-6);
        assertEquals(0.02f, stocks.lookupSpread(10.02f, true), 1e-6);
        assertEquals(5f, stocks.lookupSpread(9995f, false), 1e-6);
        assertEquals(-1f, stocks.lookupSpread(9996f, false), 1e-6);
        SpreadTable single = new SpreadTable();
        single.addPoint(1f, 0.01f);
        assertEquals(-1f, single.lookupSpread(1f, true), 1e-6);
        assertEquals(0.005f, SpreadTableCache.getInstance().getSpreadTables().get(Byte.valueOf((byte) 3)).lookupSpread(5f, false), 1e-6);
    }
}
