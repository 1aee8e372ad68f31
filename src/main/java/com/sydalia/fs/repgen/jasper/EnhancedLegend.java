package com.sydalia.fs.repgen.jasper;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.LegendItemSource;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.Size2D;

/**
 * A standard legend that can draw a separator next to itself, on the side of the plot.
 */

public class EnhancedLegend extends LegendTitle
{
    private LegendSeparator m_legendSeparator = null;
    private double m_preferredWidth = 0.0;

    /**
     * Creates a legend for the items of the given source (usually the plot).
     * @param source the source of the legend items
     */
    public EnhancedLegend(LegendItemSource source)
    {
        super(source);
    }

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
     * Sets the width the legend takes at least.
     * @param preferredWidth the width
     */
    public void setPreferredWidth(double preferredWidth)
    {
        m_preferredWidth = preferredWidth;
    }

    /**
     * Returns the width the legend takes at least.
     * @return the width
     */
    public double getPreferredWidth()
    {
        return m_preferredWidth;
    }

    /**
     * Returns the width the separator takes: the separator narrows the area it is given by its
     * width, so it is measured on a copy of the graphics that draws nothing.
     */
    private double separatorWidth(Graphics2D g2, double height)
    {
        if (m_legendSeparator == null)
            return 0.0;
        Graphics2D scratch = (Graphics2D) g2.create();
        try
        {
            scratch.setClip(0, 0, 0, 0);
            Rectangle2D area = new Rectangle2D.Double(0.0, 0.0, Short.MAX_VALUE, height);
            Rectangle2D remaining = m_legendSeparator.draw(scratch, area);
            return area.getWidth() - remaining.getWidth();
        }
        finally
        {
            scratch.dispose();
        }
    }

    /**
     * Arranges the legend: at least the preferred width, plus the width of the separator, which
     * takes the whole available height.
     */
    public Size2D arrange(Graphics2D g2, RectangleConstraint constraint)
    {
        Size2D size = super.arrange(g2, constraint);
        double width = Math.max(size.getWidth(), m_preferredWidth);
        double height = size.getHeight();
        if (m_legendSeparator != null)
        {
            if (constraint.getHeightRange() != null)
                height = Math.max(height, constraint.getHeightRange().getUpperBound());
            width += separatorWidth(g2, height);
        }
        return new Size2D(width, height);
    }

    /**
     * Draws the separator on the side of the area next to the plot, then the legend in the rest
     * of the area.
     *
     * @param g2  the graphics device.
     * @param area  the area of the legend.
     * @param params  ignored.
     *
     * @return the result of drawing the legend.
     */
    public Object draw(Graphics2D g2, Rectangle2D area, Object params)
    {
        if (m_legendSeparator != null)
        {
            double width = separatorWidth(g2, area.getHeight());
            m_legendSeparator.draw(g2, new Rectangle2D.Double(area.getMinX(), area.getMinY(), width, area.getHeight()));
            area = new Rectangle2D.Double(area.getMinX() + width, area.getMinY(), area.getWidth() - width, area.getHeight());
        }
        return super.draw(g2, area, params);
    }
}
