/*
 * Stand-in for com.klg.jclass.chart.JCAxis of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads no chart data and its snapshots show only the chart background.
 */
package com.klg.jclass.chart;

import java.util.Date;

/**
 * An axis of a chart: its range and how it is annotated.
 */
public class JCAxis {

    private double m_min = 0;
    private double m_max = 1;
    private int m_annotationMethod;
    private String m_timeFormat;
    private int m_timeUnit;
    private Date m_timeBase;

    public void setMin(double min) {
        m_min = min;
    }

    public void setMax(double max) {
        m_max = max;
    }

    double getMin() {
        return m_min;
    }

    double getMax() {
        return m_max;
    }

    public void setAnnotationMethod(int method) {
        m_annotationMethod = method;
    }

    public void setTimeFormat(String format) {
        m_timeFormat = format;
    }

    public void setTimeUnit(int unit) {
        m_timeUnit = unit;
    }

    public void setTimeBase(Date base) {
        m_timeBase = base;
    }
}
