/*
 * Stand-in for com.klg.jclass.chart.JCAxis of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads chart data written as XML and hands it on to JFreeChart, which draws the chart.
 */
package com.klg.jclass.chart;

import java.text.SimpleDateFormat;
import java.util.Date;
import org.jfree.chart.axis.ValueAxis;

/**
 * An axis of a chart: its range and how it is annotated.
 */
public class JCAxis {

    private double m_min = 0;
    private double m_max = 1;
    private boolean m_minSet;
    private boolean m_maxSet;
    private int m_annotationMethod;
    private String m_timeFormat;
    private int m_timeUnit;
    private Date m_timeBase;

    public void setMin(double min) {
        m_min = min;
        m_minSet = true;
    }

    public void setMax(double max) {
        m_max = max;
        m_maxSet = true;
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

    /**
     * The text of a value on this axis: a time (base plus value times the unit, in milliseconds)
     * when the axis shows time labels (annotation method 2), else the number.
     */
    String label(double value) {
        if (m_annotationMethod == 2 && m_timeFormat != null) {
            long base = m_timeBase != null ? m_timeBase.getTime() : 0;
            return new SimpleDateFormat(m_timeFormat).format(new Date(base + (long) (value * m_timeUnit)));
        }
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }

    /** Sets the bounds that were given on the JFreeChart axis; the others stay automatic. */
    void applyTo(ValueAxis axis) {
        if (m_minSet) {
            axis.setLowerBound(m_min);
        }
        if (m_maxSet) {
            axis.setUpperBound(m_max);
        }
    }
}
