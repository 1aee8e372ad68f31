package com.sydalia.fs.repgen.jasper;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.ui.RectangleEdge;

/**
 * An axis that shows nothing: set as the secondary range axis of a plot with a single range
 * axis, it only takes the space a real secondary axis takes (the fixed axis space of the plot),
 * so the plot lines up with the plots that have two range axes.
 */
public class SpacerAxis extends NumberAxis
{
    public SpacerAxis()
    {
        super(null);
        setTickLabelsVisible(false);
        setTickMarksVisible(false);
        setAxisLineVisible(false);
    }

    /**
     * Draws nothing.
     */
    public AxisState draw(Graphics2D g2, double cursor, Rectangle2D plotArea, Rectangle2D dataArea,
                          RectangleEdge edge, PlotRenderingInfo plotState)
    {
        return new AxisState(cursor);
    }
}
