/*
 * Stand-in for com.klg.jclass.chart.ChartDataModel of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads no chart data and its snapshots show only the chart background.
 */
package com.klg.jclass.chart;

/**
 * Source of the data series of a chart.
 */
public interface ChartDataModel {

    int getNumSeries();

    /** The x values of the series. */
    double[] getXSeries(int series);
}
