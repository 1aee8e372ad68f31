/*
 * Stand-in for com.klg.jclass.chart.ChartDataModel of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads chart data written as XML and hands it on to JFreeChart, which draws the chart.
 */
package com.klg.jclass.chart;

/**
 * The data of a chart: series of x and y values.
 */
public interface ChartDataModel {

    int getNumSeries();

    /** The x values of the series. */
    double[] getXSeries(int series);

    /** The y values of the series. */
    double[] getYSeries(int series);
}
