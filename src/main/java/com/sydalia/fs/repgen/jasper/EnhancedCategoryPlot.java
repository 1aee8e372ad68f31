package com.sydalia.fs.repgen.jasper;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.CategoryDataset;

/**
 * Overriding CategoryPlot to draw the outline through an {@link OutlineRectangle}.
 */
public class EnhancedCategoryPlot extends CategoryPlot
{
    /**
     * Creates a new <code>CategoryPlot</code> instance.
     */
    public EnhancedCategoryPlot ()
    {
    }

    /**
     * Creates a new <code>CategoryPlot</code> instance.
     *
     * @param dataset the dataset.
     * @param domainAxis the domain (x) axis.
     * @param rangeAxis the range (y) axis.
     * @param renderer the renderer.
     */
    public EnhancedCategoryPlot(CategoryDataset dataset, CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryItemRenderer renderer)
    {
        super (dataset, domainAxis, rangeAxis, renderer);
    }

    /**
     * Sets the outline used to paint the plot border.
     *
     * @param outlineRectangle the outline to use
     */
    public void setOutlineRectangle(OutlineRectangle outlineRectangle)
    {
        m_outlineRectangle = outlineRectangle;
    }

    /**
     * Returns the outline used to paint the plot border.
     *
     * @return the outline of the category plot
     */
    public OutlineRectangle getOutlineRectangle()
    {
        return m_outlineRectangle;
    }

    /**
     * Never null unless a caller passes null to the setter, which drawOutline would then fail on.
     */
    private OutlineRectangle m_outlineRectangle = new OutlineRectangle();

    /**
     * Draws the plot outline using the specified outline stroke and paint.
     *
     * @param g2  the graphics device.
     * @param area  the area inside the axes.
     */
    public void drawOutline(Graphics2D g2, Rectangle2D area)
    {
        // No outline is drawn unless both stroke and paint are set.
        if (getOutlineStroke() != null && getOutlinePaint() != null)
        {
            g2.setStroke(getOutlineStroke());
            g2.setPaint(getOutlinePaint());
            m_outlineRectangle.draw(g2, area);
        }
    }
}
