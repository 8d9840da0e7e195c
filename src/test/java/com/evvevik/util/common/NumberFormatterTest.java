/*
 * Pins the styles NumberFormatter selects by int code. Style 43 groups thousands with two
 * decimals, 44 adds a sign, 46 groups a long with no decimals, and 47 shortens to K, M or B with
 * two decimals. format rejects 48 and formatLong rejects 43, each with IllegalArgumentException.
 */
package com.evvevik.util.common;

import org.junit.Test;

import static org.junit.Assert.*;

/** The index bar's number styles. */
public class NumberFormatterTest {

    @Test
    public void stylesGroupThousandsSignChangesAndShortenVolumes() {
        assertEquals("23,456.79", NumberFormatter.format(43, 23456.789f));
        assertEquals("+123.40", NumberFormatter.format(44, 123.4f));
        assertEquals("-1,234.50", NumberFormatter.format(44, -1234.5f));
        assertEquals("1,234,567,890,123", NumberFormatter.formatLong(46, 1234567890123L));
        assertEquals("85.12B", NumberFormatter.formatLong(47, 85123000000L));
        assertEquals("2.50M", NumberFormatter.format(47, 2500000f));
        assertEquals("-1.50K", NumberFormatter.formatLong(47, -1500));
        // Values under a thousand stay plain, with no decimals and no unit.
        assertEquals("999", NumberFormatter.formatLong(47, 999));
        assertThrows(IllegalArgumentException.class, () -> NumberFormatter.format(48, 1f));
        assertThrows(IllegalArgumentException.class, () -> NumberFormatter.formatLong(43, 1));
    }

    @Test
    public void aVolumeThatRoundsUpToTheNextUnitShowsInThatUnit() {
        // 999999 is 999.999K, which rounds to 1000.00K, so it is shown in the next unit as 1.00M
        // instead.
        assertEquals("1.00M", NumberFormatter.formatLong(47, 999999));
        assertEquals("1.00B", NumberFormatter.formatLong(47, 999999999));
    }
}
