/*
 * Stand-in for com.klg.jclass.chart.JCChartArea of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads chart data written as XML and hands it on to JFreeChart, which draws the chart.
 */
package com.klg.jclass.chart;

/**
 * The plot area of a chart, with its 3D view angles.
 */
public class JCChartArea {

    private int m_elevation;
    private int m_rotation;
    private int m_depth;

    public void setElevation(int elevation) {
        m_elevation = elevation;
    }

    public void setRotation(int rotation) {
        m_rotation = rotation;
    }

    public void setDepth(int depth) {
        m_depth = depth;
    }
}
