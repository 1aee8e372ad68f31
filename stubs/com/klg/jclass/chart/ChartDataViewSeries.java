/*
 * Stand-in for com.klg.jclass.chart.ChartDataViewSeries of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads chart data written as XML and hands it on to JFreeChart, which draws the chart.
 */
package com.klg.jclass.chart;

/**
 * One data series of a data view.
 */
public class ChartDataViewSeries {

    private final double[] m_x;

    ChartDataViewSeries(double[] x) {
        m_x = x;
    }

    /**
     * The index of the point whose x value is nearest to x, or -1 for an empty series.
     */
    public int getX(double x) {
        int nearest = -1;
        for (int i = 0; i < m_x.length; i++) {
            if (nearest < 0 || Math.abs(m_x[i] - x) < Math.abs(m_x[nearest] - x)) {
                nearest = i;
            }
        }
        return nearest;
    }
}
