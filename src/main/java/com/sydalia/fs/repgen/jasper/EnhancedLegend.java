package com.sydalia.fs.repgen.jasper;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.StandardLegend;

/**
 * A standard legend that can draw a separator next to itself.
 */

public class EnhancedLegend extends StandardLegend
{
    private LegendSeparator m_legendSeparator = null;

    /**
     * Sets the legend separator.
     * @param legendSeperator the seprator
     */
    public void setLegendSeparator(LegendSeparator legendSeperator)
    {
        m_legendSeparator = legendSeperator;
    }

    /**
     * Returns a reference to the associated legend separator.
     * @return the legend separator
     */
    public LegendSeparator getLegendSeparator()
    {
        return m_legendSeparator;
    }

    /**
     * Draws the legend on a Java 2D graphics device (such as the screen
     * or a printer).
     *
     * @param g2  the graphics device.
     * @param available  the available area.
     * @param horizontal  a flag that indicates horizontal or vertical
     *                    orientation.
     * @param inverted  a flag that indicates whether or not the
     *                  orientation should be inverted.
     * @param info  collects information about the drawing.
     *
     * @return The remaining rectangle.
     */
    protected Rectangle2D draw(
        Graphics2D g2, Rectangle2D available, boolean horizontal, boolean inverted, ChartRenderingInfo info )
    {
        Rectangle2D remaining =
            super.draw( g2, available, horizontal, inverted, info );

        if(m_legendSeparator != null) {
            // The separator draws inside the area the standard legend left over and narrows it
            // further.
            remaining = m_legendSeparator.draw( g2, remaining );
        }

        return remaining;
    }
}
