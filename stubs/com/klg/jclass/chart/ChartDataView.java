/*
 * Stand-in for com.klg.jclass.chart.ChartDataView of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads chart data written as XML and hands it on to JFreeChart, which draws the chart.
 */
package com.klg.jclass.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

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

    /**
     * The chart of this view's data as JFreeChart draws it: a line (type 0), area (8), stacked bar
     * (10) or pie (11: a slice a series, of its first value) chart, bars for the other types. The
     * points are named by the point labels, else by their x values (as times when the x axis shows
     * time labels).
     */
    JFreeChart toJFreeChart(boolean legend) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        DefaultPieDataset pie = new DefaultPieDataset();
        int seriesCount = m_dataSource == null ? 0 : m_dataSource.getNumSeries();
        String[] pointLabels = new String[0];
        String[] seriesLabels = new String[0];
        if (m_dataSource instanceof LabelledChartDataModel) {
            pointLabels = ((LabelledChartDataModel) m_dataSource).getPointLabels();
            seriesLabels = ((LabelledChartDataModel) m_dataSource).getSeriesLabels();
        }
        for (int series = 0; series < seriesCount; series++) {
            String seriesLabel = series < seriesLabels.length && seriesLabels[series] != null ? seriesLabels[series] : "Series " + (series + 1);
            double[] x = m_dataSource.getXSeries(series);
            double[] y = m_dataSource.getYSeries(series);
            for (int point = 0; point < y.length; point++) {
                String pointLabel = point < pointLabels.length ? pointLabels[point] : m_xAxis.label(point < x.length ? x[point] : point + 1);
                dataset.addValue(y[point], seriesLabel, pointLabel);
            }
            if (y.length > 0) {
                pie.setValue(seriesLabel, y[0]);
            }
        }
        PlotOrientation orientation = m_inverted ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL;
        if (m_chartType == 11) {
            JFreeChart chart = ChartFactory.createPieChart(null, pie, legend, false, false);
            for (int series = 0; series < pie.getItemCount() && series < m_styles.size(); series++) {
                if (m_styles.get(series).getFillColor() != null) {
                    ((PiePlot) chart.getPlot()).setSectionPaint(pie.getKey(series), m_styles.get(series).getFillColor());
                }
            }
            return chart;
        }
        JFreeChart chart;
        if (m_chartType == 0) {
            chart = ChartFactory.createLineChart(null, null, null, dataset, orientation, legend, false, false);
        }
        else if (m_chartType == 8) {
            chart = ChartFactory.createAreaChart(null, null, null, dataset, orientation, legend, false, false);
        }
        else if (m_chartType == 10) {
            chart = ChartFactory.createStackedBarChart(null, null, null, dataset, orientation, legend, false, false);
        }
        else {
            chart = ChartFactory.createBarChart(null, null, null, dataset, orientation, legend, false, false);
        }
        CategoryPlot plot = chart.getCategoryPlot();
        for (int series = 0; series < m_styles.size(); series++) {
            Color color = m_chartType == 0 ? m_styles.get(series).getLineColor() : m_styles.get(series).getFillColor();
            if (color != null) {
                plot.getRenderer().setSeriesPaint(series, color);
            }
        }
        m_yAxis.applyTo(plot.getRangeAxis());
        return chart;
    }
}
