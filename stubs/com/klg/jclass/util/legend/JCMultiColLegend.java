/*
 * Stand-in for com.klg.jclass.util.legend.JCMultiColLegend of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads chart data written as XML and hands it on to JFreeChart, which draws the chart.
 */
package com.klg.jclass.util.legend;

/**
 * A legend laid out in several columns.
 */
public class JCMultiColLegend extends JCLegend {

    private static final long serialVersionUID = 1L;

    private int m_numColumns = 1;

    public void setNumColumns(int columns) {
        m_numColumns = columns;
    }
}
