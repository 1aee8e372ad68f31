/*
 * Table XY dataset that adds scans for the largest and smallest Y value over every item of every
 * series, counting a null Y as 0.
 */
package com.sydalia.fs.repgen.jasper;

import java.util.Iterator;

import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;

/**
 * A table that is derived from DefaultTableXYDataset for use with the plotting classes.
 */
public class EnhancedTableXYDataset extends DefaultTableXYDataset
{
    /**
     * Constructs a new dataset with a single series.
     *
     * @param series  the series.
     */
    public EnhancedTableXYDataset(XYSeries series)
    {
        super();
        addSeries(series);
    }

	/**
	 * Constructs an empty collection.
	 */
	public EnhancedTableXYDataset()
	{
		super();
	}

    public double getMaximalYValue()
    {
        // With no series or no items the result stays negative infinity; e.g. Y values 3, null and
        // -2 give 3.
        double max = java.lang.Double.NEGATIVE_INFINITY;

        for (int s = 0; s < getSeriesCount(); s++)
        {
            for (Iterator<?> i = getSeries(s).getItems().iterator(); i.hasNext();)
            {
                XYDataItem item = (XYDataItem) i.next();
                // Because of this default, Y values -5 and null report a maximum of 0, not -5.
                double val = item.getY() == null ? 0d : item.getY().doubleValue();
                if (val > max)
                {
                    max = val;
                }

            }
        }

        return max;
    }

    /**
     * Mirrors getMaximalYValue: empty data yields positive infinity, and Y values 3, null and -2
     * give -2.
     */
    public double getMinimalYValue()
    {
        double min = java.lang.Double.POSITIVE_INFINITY;

        for (int s = 0; s < getSeriesCount(); s++)
        {
            for (Iterator<?> i = getSeries(s).getItems().iterator(); i.hasNext();)
            {
                XYDataItem item = (XYDataItem) i.next();
                double val = item.getY() == null ? 0d : item.getY().doubleValue();
                if (val < min)
                {
                    min = val;
                }
            }
        }

        return min;
    }
}
