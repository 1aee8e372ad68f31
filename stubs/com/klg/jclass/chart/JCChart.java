/*
 * Stand-in for com.klg.jclass.chart.JCChart of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads chart data written as XML and hands it on to JFreeChart, which draws the chart.
 */
package com.klg.jclass.chart;

import com.klg.jclass.util.legend.JCLegend;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import org.jfree.chart.JFreeChart;

/**
 * A chart component with data views, a chart area and a legend. Its snapshot is an image of
 * its size, on its background colour: the chart of its first data view, drawn by JFreeChart.
 */
public class JCChart extends JComponent {

    private static final long serialVersionUID = 1L;

    private final List<ChartDataView> m_views = new ArrayList<ChartDataView>();
    private final JCChartArea m_chartArea = new JCChartArea();
    private JCLegend m_legend = new JCLegend();
    private transient Graphics m_graphics;
    private boolean m_batched;

    /**
     * The data view at that index, created (with those before it) when not there yet.
     */
    public ChartDataView getDataView(int index) {
        while (m_views.size() <= index) {
            m_views.add(new ChartDataView(this));
        }
        return m_views.get(index);
    }

    public JCChartArea getChartArea() {
        return m_chartArea;
    }

    public JCLegend getLegend() {
        return m_legend;
    }

    public void setLegend(JCLegend legend) {
        m_legend = legend;
    }

    /**
     * The graphics used to measure text before the chart is shown.
     */
    public void setGraphics(Graphics graphics) {
        m_graphics = graphics;
    }

    /**
     * While batched, changes are collected and the chart is not redrawn.
     */
    public void setBatched(boolean batched) {
        m_batched = batched;
        if (!batched) {
            repaint();
        }
    }

    /**
     * An image of the chart, of the given BufferedImage type.
     */
    public Image snapshot(int imageType) {
        BufferedImage image = new BufferedImage(Math.max(getWidth(), 1), Math.max(getHeight(), 1), imageType);
        Graphics2D g = image.createGraphics();
        try {
            Color background = getBackground();
            g.setColor(background != null ? background : Color.white);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            if (!m_views.isEmpty()) {
                JFreeChart chart = m_views.get(0).toJFreeChart(m_legend.isVisible());
                chart.setBackgroundPaint(g.getColor());
                chart.draw(g, new Rectangle2D.Double(0, 0, image.getWidth(), image.getHeight()));
            }
        }
        finally {
            g.dispose();
        }
        return image;
    }
}
