/*
 * Stand-in for com.klg.jclass.chart.JCDataCoord of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads chart data written as XML and hands it on to JFreeChart, which draws the chart.
 */
package com.klg.jclass.chart;

/**
 * A point in data coordinates.
 */
public class JCDataCoord {

    private final double m_x;
    private final double m_y;

    public JCDataCoord(double x, double y) {
        m_x = x;
        m_y = y;
    }

    public double getX() {
        return m_x;
    }

    public double getY() {
        return m_y;
    }
}
