/*
 * Stand-in for com.klg.jclass.chart.JCChartStyle of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads chart data written as XML and hands it on to JFreeChart, which draws the chart.
 */
package com.klg.jclass.chart;

import java.awt.Color;

/**
 * How one series is drawn: fill, line and symbol.
 */
public class JCChartStyle {

    private Color m_fillColor;
    private int m_fillPattern;
    private Color m_lineColor;
    private int m_linePattern;
    private Color m_symbolColor;
    private int m_symbolShape;

    public Color getFillColor() {
        return m_fillColor;
    }

    public void setFillColor(Color color) {
        m_fillColor = color;
    }

    public void setFillPattern(int pattern) {
        m_fillPattern = pattern;
    }

    public Color getLineColor() {
        return m_lineColor;
    }

    public void setLineColor(Color color) {
        m_lineColor = color;
    }

    public void setLinePattern(int pattern) {
        m_linePattern = pattern;
    }

    public void setSymbolColor(Color color) {
        m_symbolColor = color;
    }

    public void setSymbolShape(int shape) {
        m_symbolShape = shape;
    }
}
