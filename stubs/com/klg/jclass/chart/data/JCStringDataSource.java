/*
 * Stand-in for com.klg.jclass.chart.data.JCStringDataSource of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads chart data written as XML and hands it on to JFreeChart, which draws the chart.
 */
package com.klg.jclass.chart.data;

import com.klg.jclass.chart.LabelledChartDataModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Chart data given as text, read by an interpreter. A series without x values takes those of the
 * first series, or 1, 2, 3... when that has none either.
 */
public class JCStringDataSource implements LabelledChartDataModel {

    final List<String> pointLabels = new ArrayList<String>();
    final List<String> seriesLabels = new ArrayList<String>();
    final List<double[]> x = new ArrayList<double[]>();
    final List<double[]> y = new ArrayList<double[]>();

    public JCStringDataSource(String text, JCXMLDataInterpreter interpreter) {
        try {
            interpreter.read(text, this);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Chart data could not be read: " + e.getMessage(), e);
        }
    }

    public int getNumSeries() {
        return y.size();
    }

    public double[] getXSeries(int series) {
        double[] values = x.get(series);
        if (values.length == 0 && series > 0) {
            values = x.get(0);
        }
        if (values.length == 0) {
            values = new double[y.get(series).length];
            for (int i = 0; i < values.length; i++) {
                values[i] = i + 1;
            }
        }
        return values;
    }

    public double[] getYSeries(int series) {
        return y.get(series);
    }

    public String[] getPointLabels() {
        return pointLabels.toArray(new String[0]);
    }

    public String[] getSeriesLabels() {
        return seriesLabels.toArray(new String[0]);
    }
}
