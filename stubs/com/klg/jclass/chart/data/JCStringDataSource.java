/*
 * Stand-in for com.klg.jclass.chart.data.JCStringDataSource of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads no chart data and its snapshots show only the chart background.
 */
package com.klg.jclass.chart.data;

import com.klg.jclass.chart.ChartDataModel;

/**
 * Chart data given as text, read by an interpreter. This stand-in keeps the text but reads no
 * series from it.
 */
public class JCStringDataSource implements ChartDataModel {

    private final String m_text;
    private final JCXMLDataInterpreter m_interpreter;

    public JCStringDataSource(String text, JCXMLDataInterpreter interpreter) {
        m_text = text;
        m_interpreter = interpreter;
    }

    public int getNumSeries() {
        return 0;
    }

    public double[] getXSeries(int series) {
        throw new IndexOutOfBoundsException("No series " + series + ": chart data is not read by this stand-in");
    }
}
