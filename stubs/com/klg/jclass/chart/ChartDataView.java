/*
 * Stand-in for com.klg.jclass.chart.ChartDataView of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads no chart data and its snapshots show only the chart background.
 */
package com.klg.jclass.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * The data shown by a chart, with its chart type, axes and series styles.
 */
public class ChartDataView {

    private final JCChart m_chart;
    private final JCAxis m_xAxis = new JCAxis();
    private final JCAxis m_yAxis = new JCAxis();
    private int m_chartType;
    private boolean m_inverted;
    private ChartDataModel m_dataSource;
    private final List<JCChartStyle> m_styles = new ArrayList<JCChartStyle>();

    ChartDataView(JCChart chart) {
        m_chart = chart;
    }

    public void setChartType(int type) {
        m_chartType = type;
    }

    public JCAxis getXAxis() {
        return m_xAxis;
    }

    public JCAxis getYAxis() {
        return m_yAxis;
    }

    /**
     * When set, the x axis runs vertically and the y axis horizontally.
     */
    public void setInverted(boolean inverted) {
        m_inverted = inverted;
    }

    /**
     * Takes the data; there is one chart style per series.
     */
    public void setDataSource(ChartDataModel dataSource) {
        m_dataSource = dataSource;
        m_styles.clear();
        for (int i = 0; i < dataSource.getNumSeries(); i++) {
            m_styles.add(new JCChartStyle());
        }
    }

    public List<JCChartStyle> getChartStyle() {
        return m_styles;
    }

    public ChartDataViewSeries getSeries(int index) {
        if (m_dataSource == null || index >= m_dataSource.getNumSeries()) {
            throw new IndexOutOfBoundsException("No series " + index);
        }
        return new ChartDataViewSeries(m_dataSource.getXSeries(index));
    }

    /**
     * The data coordinates of a pixel of the chart, by the ranges of the axes.
     */
    public JCDataCoord map(int x, int y) {
        double width = Math.max(m_chart.getWidth(), 1);
        double height = Math.max(m_chart.getHeight(), 1);
        JCAxis horizontal = m_inverted ? m_yAxis : m_xAxis;
        JCAxis vertical = m_inverted ? m_xAxis : m_yAxis;
        double h = horizontal.getMin() + (horizontal.getMax() - horizontal.getMin()) * x / width;
        double v = vertical.getMax() - (vertical.getMax() - vertical.getMin()) * y / height;
        return m_inverted ? new JCDataCoord(v, h) : new JCDataCoord(h, v);
    }
}
