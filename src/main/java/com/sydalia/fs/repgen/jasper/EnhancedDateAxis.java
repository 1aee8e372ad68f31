package com.sydalia.fs.repgen.jasper;

import org.jfree.chart.axis.DateAxis;

/**
 * The date (domain) axis of the report charts.
 */
public class EnhancedDateAxis extends DateAxis
{
    /**
     * Creates a date axis with no label.
     */
    public EnhancedDateAxis()
    {
        super();
    }

    /**
     * Creates a date axis.
     * @param label the axis label (<code>null</code> permitted)
     */
    public EnhancedDateAxis(String label)
    {
        super(label);
    }
}
