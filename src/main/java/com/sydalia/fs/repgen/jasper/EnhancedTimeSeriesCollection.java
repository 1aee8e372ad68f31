package com.sydalia.fs.repgen.jasper;

import java.util.Iterator;

import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * Enhances the JFreeChart's TimeSeriesCollection class with methods returning the extreme Y values
 * over all the series of the collection.
 *
 */
public class EnhancedTimeSeriesCollection extends TimeSeriesCollection {
    public EnhancedTimeSeriesCollection(TimeSeries series) {
        super(series);
    }

    /**
     * Returns the largest Y value of all the data items of all the series in this collection
     * (missing values count as zero).
     */
    public double getMaximalYValue() {
        // Starts below any finite value, so with no series or no items the method returns negative
        // infinity rather than a real Y value.
        double max = Double.NEGATIVE_INFINITY;

        for (int s = 0; s < getSeriesCount(); ++s) {
            Iterator i = getSeries(s).getItems().iterator();
            while (i.hasNext()) {
                TimeSeriesDataItem item = (TimeSeriesDataItem) i.next();
                // A null value is read as 0, so a series holding only positive values but one gap
                // still reports 0 as its minimum.
                double val = item.getValue() == null ? 0 : item.getValue().doubleValue();
                if (val > max) {
                    max = val;
                }
            }
        }

        return max;
    }

    /**
     * Returns the smallest Y value of all the data items of all the series in this collection
     * (missing values count as zero).
     */
    public double getMinimalYValue() {
        // Starts above any finite value, so with no series or no items the method returns positive
        // infinity.
        double min = Double.POSITIVE_INFINITY;

        for (int s = 0; s < getSeriesCount(); ++s) {
            Iterator i = getSeries(s).getItems().iterator();
            while (i.hasNext()) {
                TimeSeriesDataItem item = (TimeSeriesDataItem) i.next();
                double val = item.getValue() == null ? 0 : item.getValue().doubleValue();
                if (val < min) {
                    min = val;
                }
            }
        }

        return min;
    }

}
