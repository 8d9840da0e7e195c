package com.evvevik.market.quotes;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Java Bean class to store a spread table.
 * 
 */
public final class SpreadTable {
    /**
     * Stays -1 until setSpreadType is called.
     */
    private byte spreadType = -1;
    /**
     * Kept in insertion order and never sorted here. lookupSpread treats the first point as the
     * lowest threshold and the last as the highest, so points are expected in ascending order.
     */
    private ArrayList<SpreadPoint> points = new ArrayList<SpreadPoint>();

    /**
     * Adds a price breakpoint and spread associated to it
     * 
     * @param threshold price point to be added into the spread table
     * @param spread spread amount to be used for the corresponding threshold price point
     */
    public final void addPoint(float threshold, float spread)
    {
        SpreadPoint point = new SpreadPoint();
        point.threshold = threshold;
        point.spread = spread;
        this.points.add(point);
    }

    /**
     * Sets the spread type for this spread table.
     * 
     * @param spreadType spread table type
     */
    public final void setSpreadType(byte spreadType)
    {
        this.spreadType = spreadType;
    }

    /**
     * Retrieves the spread type for this spread table.
     * 
     * @return spread table type
     */
    public final byte getSpreadType()
    {
        return this.spreadType;
    }

    /**
     * Finds the applicable spread value for given price/value based on the given direction.
     * 
     * @param current current price/value of a market-item
     * @param upward {@code true} to indicate the direction as 'up', {@code false} to indicate the direction as 'down'.
     * @return applicable spread for given price/value
     */
    public final float lookupSpread(float current, boolean upward)
    {        
        // Rounds to three decimals with a fixed locale, so the comparisons below ignore float
        // noise and never see a decimal comma; e.g. 1.23456 becomes 1.235.
        float rounded = Float.parseFloat(String.format(Locale.US, "%.3f", current));
        if (this.points != null)
        {
            int size = this.points.size();
            // An empty table has no spread; -1 means "no applicable spread" throughout.
            if (size <= 0)
                return -1f;

            if (upward)
            {
                // Upward, a price below the first threshold is outside the table. At exactly the
                // first threshold, the next point's spread applies.
                if (rounded < this.points.get(0).threshold)
                    return -1f;
                else if (rounded == this.points.get(0).threshold)
                    return size > 1 ? this.points.get(1).spread : -1f;

                for (int i = 0; i < size; i++)
                {
                    // Otherwise the first threshold at or above the price gives the spread. E.g.
                    // with points (1, 0.01) and (10, 0.02), price 5 upward gives 0.02.
                    if (rounded <= this.points.get(i).threshold)
                    {
                        return this.points.get(i).spread;
                    }
                }
                return -1f;
            }
            else
            {
                // Downward, a price above the last threshold is outside the table. At exactly the
                // last threshold, its own spread applies.
                if (rounded > this.points.get(size - 1).threshold)
                    return -1f;
                else if (rounded == this.points.get(size - 1).threshold)
                    return this.points.get(size - 1).spread;

                for (int i = 0; i < size; i++)
                {
                    // Strictly above, so a price sitting on a breakpoint takes the next band's
                    // spread.
                    if (rounded < this.points.get(i).threshold)
                    {
                        return this.points.get(i).spread;
                    }
                }
            }
        }
        return -1f;
    }

    /**
     * Overrides method from base class to provide a text representation of this object.
     * 
     * @return A text representation of this object.
     */
    @Override
    public final String toString()
    {
        String text = "Spread table for spread type " + this.spreadType + "\n";
        for (SpreadPoint point : this.points)
        {
            text += point.threshold + " ---> " + point.spread + "\n";
        }
        return text;
    }

    // ==================
    // Inner class
    // ==================
    /**
     * Java Bean class to store the information of a spread point.
     * 
     */
    private final class SpreadPoint {
        private float threshold;
        private float spread;
    }
}
