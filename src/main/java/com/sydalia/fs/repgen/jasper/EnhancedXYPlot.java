/*
 * Extends the JFreeChart XYPlot so that its outline is drawn by a replaceable OutlineRectangle
 * instead of the plot's own rectangle. The rectangle starts as a new OutlineRectangle and can be
 * swapped through the setter. drawOutline loads the plot's outline stroke and paint into the
 * graphics context and then hands the drawing to the rectangle, skipping it when either stroke or
 * paint is null.
 */
package com.sydalia.fs.repgen.jasper;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * Enhances XYPlot class with the ability to draw its outline through an OutlineRectangle. Setter and getter
 * for outline rectangle are added too.
 *
 */
public class EnhancedXYPlot extends XYPlot {
    private OutlineRectangle m_outlineRectangle = new OutlineRectangle();

    public EnhancedXYPlot() {}

    public EnhancedXYPlot(XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer renderer) {
        super(dataset, domainAxis, rangeAxis, renderer);
    }

    public void setOutlineRectangle(OutlineRectangle outlineRectangle) {
        m_outlineRectangle = outlineRectangle;
    }

    public OutlineRectangle getOutlineRectangle() {
        return m_outlineRectangle;
    }

    public void drawOutline(Graphics2D g2, Rectangle2D area) {
        // Stroke and paint are set on g2 first because the outline rectangle draws with whatever
        // the context currently holds.
        if (getOutlineStroke() != null && getOutlinePaint() != null) {
            g2.setStroke(getOutlineStroke());
            g2.setPaint(getOutlinePaint());
            m_outlineRectangle.draw(g2, area);
        }
    }
}
