/*
 * Stand-in for com.klg.jclass.chart.LabelledChartDataModel of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads chart data written as XML and hands it on to JFreeChart, which draws the chart.
 */
package com.klg.jclass.chart;

/**
 * Chart data with a label for each point and each series.
 */
public interface LabelledChartDataModel extends ChartDataModel {

    String[] getPointLabels();

    String[] getSeriesLabels();
}
