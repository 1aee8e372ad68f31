/*
 * Turns a MetricsQueryResponse into HTML tables with one column per requested metric. The public
 * render entry point reads a detail level from the context's parameters, then renders the summary
 * metrics, the detailed query results (optionally split into groups), or both under localized
 * titles. Each table is built by the overloads for a single MetricMap or a list of them. Those
 * overloads share generateTableHeaders and generateTableRow, which walk metricsToRender in the
 * same order so headers line up with cells. Values are converted and formatted by the
 * MetricConverterAndFormatter singleton, and text is localized through the response's UIContext.
 */
package com.sydalia.javaperf.ui.services.render;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.services.EnumerationMetricFactoryParameter;
import com.sydalia.javaperf.ui.services.GroupedMetricMapKey;
import com.sydalia.javaperf.ui.services.Metric;
import com.sydalia.javaperf.ui.services.MetricMap;
import com.sydalia.javaperf.ui.services.MetricUtil;
import com.sydalia.javaperf.ui.services.MetricsQueryResponse;
import com.sydalia.javaperf.ui.services.UIContext;
import com.sydalia.javaperf.ui.services.html.Table;
import com.sydalia.javaperf.ui.services.html.TableCell;
import com.sydalia.javaperf.ui.services.html.TableHeader;
import com.sydalia.javaperf.ui.services.html.TableRow;
import com.sydalia.javaperf.ui.services.units.conversion.MetricConverterAndFormatter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * TabularMetricRenderer renders Metrics into tables.
 */
public class TabularMetricRenderer extends AbstractMetricRenderer {

    protected static Trace trace = Trace.getInstance(TabularMetricRenderer.class);

    /** i3TableHeaderRow */
    public static final String I3_TABLE_HEADER_STYLE = "i3TableHeaderRow";
    /** i3TableEvenRowSelectable */
    public static final String I3_TABLE_EVEN_ROW_SELECTABLE_STYLE = "i3TableEvenRowSelectable";
    /** i3TableEvenRow */
    public static final String I3_TABLE_EVEN_ROW_STYLE = "i3TableEvenRow";
    /** i3TableOddRowSelectable */
    public static final String I3_TABLE_ODD_ROW_SELECTABLE_STYLE = "i3TableOddRowSelectable";
    /** i3TableOddRow */
    public static final String I3_TABLE_ODD_ROW_STYLE = "i3TableOddRow";
    /** i3TableSelectedRow */
    public static final String I3_TABLE_SELECTED_ROW_STYLE = "i3TableSelectedRow";
    /** i3Table */
    public static final String I3_TABLE_STYLE = "i3Table";
    /** NA */
    public static final String NO_VALUE_AVAILABLE = "NA";

    /*
     * Render parameter names
     */
    /** Name for the table detail level render parameter. */
    public static final String TABLE_DETAIL_LEVEL = "table.metric.detail.level";

    /*
     * Render parameter values 
     */
    public static final String SUMMARY_METRICS_DETAIL_LEVEL = "summary.detail.level";
    public static final String DETAILED_METRICS_DETAIL_LEVEL = "detailed.detail.level";
    public static final String DEFAULT_TABLE_DETAIL_LEVEL = SUMMARY_METRICS_DETAIL_LEVEL;

    /**
     * Construct the list of render parameters that determine additional display options
     * available for the renderer.
     */
    public List getRenderParametersList(RenderContext renderContext) {
        // Advertises a single option, the detail level: its key is the same text as
        // TABLE_DETAIL_LEVEL, its default is the summary level, and its allowed values are the two
        // level constants.
        ArrayList result = new ArrayList();

        List possibleDetailLevels = Arrays.asList(
                new String[] {
                        SUMMARY_METRICS_DETAIL_LEVEL, 
                        DETAILED_METRICS_DETAIL_LEVEL
                }
        );
        result.add(
                new EnumerationMetricFactoryParameter("table.metric.detail.level", 
                        SUMMARY_METRICS_DETAIL_LEVEL, possibleDetailLevels)
        );
        return result;
    }

    /**
     * A null map, a missing entry or a blank value such as "  " all yield the summary default. Any
     * other string is returned unchanged, so an unrecognized value like "both" sends render to its
     * final branch, which shows summary and detail together.
     */
    protected String getTableDetailLevel(HashMap renderParameters) {
        String detailLevel = renderParameters == null ? null : (String)renderParameters.get(TABLE_DETAIL_LEVEL);
        if (detailLevel == null || "".equals(detailLevel.trim())) {
            trace.log(TraceLevel.DEBUG, "table.metric.detail.level not specified, using default value: "+DEFAULT_TABLE_DETAIL_LEVEL);
            detailLevel = DEFAULT_TABLE_DETAIL_LEVEL;
        }
        return detailLevel;
    }

    /**
     * Main table rendering method. A given response is converted to HTML with the given list of
     * metrics. Depending on the table detail level, the summary metrics, the detailed metrics
     * or both are rendered. An empty string is returned if there are no metrics to render.
     * @param metricsResponse 
     * @param renderContext 
     */
    public String render(MetricsQueryResponse metricsResponse, RenderContext renderContext) {
        // A null response or a null context produces an empty string and a warning instead of an
        // exception.
        if (metricsResponse == null) {
            trace.log(TraceLevel.WARNING, 
                    "TablularMetricRenderer.render() called with a null response object; returning empty string");
            return "";
        }
        if (renderContext == null) {
            trace.log(TraceLevel.WARNING, 
                    "TabularMetricRenderer.render() called with a null RenderContext; returning empty string");
            return "";
        }
        List metricsToRender = renderContext.getMetricsToRender();
        HashMap renderParameters = renderContext.getRenderParameters();

        String detailLevel = getTableDetailLevel(renderParameters);

        // An empty metric list means there are no columns, so no table is built.
        if (metricsResponse != null && metricsToRender.isEmpty()) {
            // nothing to do...
            return "";
        }

        // At summary level only the response's summary metrics are rendered.
        if (SUMMARY_METRICS_DETAIL_LEVEL.equals(detailLevel)) {    
            // Then we render the summary metrics only
            return render(metricsResponse.getSummaryMetrics(), metricsToRender, renderParameters, metricsResponse);

        } else if (DETAILED_METRICS_DETAIL_LEVEL.equals(detailLevel)) {

            StringBuffer result = new StringBuffer();

            List queryResults = metricsResponse.getQueryResults();
            List metricGrouping = metricsResponse.getMetricGrouping();
            // With a grouping, MetricUtil.groupMetricMaps splits the query results and one table
            // is emitted per group, each preceded by a spacer line. Groups appear in the map's key
            // iteration order.
            if (metricGrouping != null && !metricGrouping.isEmpty()) {
                HashMap groupedMetrics = MetricUtil.groupMetricMaps(metricGrouping, queryResults);
                Iterator keyIter = groupedMetrics.keySet().iterator();
                while (keyIter.hasNext()) {
                    GroupedMetricMapKey key = (GroupedMetricMapKey)keyIter.next();
                    List metricMapList = (List)groupedMetrics.get(key);
                    result.append("&nbsp;<br>\n");
                    // Detail tables go through the list overload, so each gets the i3Table class
                    // and alternating row styles.
                    result.append(render(metricMapList, metricsToRender, renderParameters, metricsResponse));
                }
            } else {
                // Handle cases where metric grouping was not requested while querying for metrics
                result.append(render(queryResults, metricsToRender, renderParameters, metricsResponse));
            }
            return result.toString();

        } else {

            // Render both the summary metrics and the detailed metrics using the TABLE scheme...
            UIContext context = metricsResponse.getQueryContext();				
            // Any level other than the two constants lands here. It emits a localized summary
            // title and the summary table, then a localized detail title followed by the same
            // grouped or ungrouped detail tables as the detailed branch.
            StringBuffer result = new StringBuffer("<b>" + localizeString(context, "summary_data_title") + localizeString(context, "colon") + "</b><br>\n");
            result.append(render(metricsResponse.getSummaryMetrics(), metricsToRender, renderParameters, metricsResponse));
            
            result.append("&nbsp;<br/><b>" + localizeString(context, "detail_data_title") + localizeString(context, "colon") + "</b><br>\n");
            List queryResults = metricsResponse.getQueryResults();
            List metricGrouping = metricsResponse.getMetricGrouping();
            if (metricGrouping != null && !metricGrouping.isEmpty()) {
                HashMap groupedMetrics = MetricUtil.groupMetricMaps(metricGrouping, queryResults);
                Iterator keyIter = groupedMetrics.keySet().iterator();
                while (keyIter.hasNext()) {
                    GroupedMetricMapKey key = (GroupedMetricMapKey)keyIter.next();
                    List metricMapList = (List)groupedMetrics.get(key);
                    result.append("&nbsp;<br>\n");
                    result.append(render(metricMapList, metricsToRender, renderParameters, metricsResponse));
                }
            } else {
                // Handle cases where metric grouping was not requested while querying for metrics
                result.append(render(queryResults, metricsToRender, renderParameters, metricsResponse));
            }
            return result.toString();
        }
    }

    /**
     * Renders a table for a single MetricMap instance.
     */
    public String render(MetricMap metricMap, List metricsToRender, HashMap renderParameters, MetricsQueryResponse metricsResponse) {
        // If metricMap is null or there is nothing to render, just return empty
        // string.
        if ((metricMap == null) || metricsToRender.isEmpty()) {
            return "";
        }

        // Produces a header row and a single data row styled as odd. Unlike the list overload, no
        // table CSS class is set.
        Table table = new Table();

        table.addHeaders(generateTableHeaders(metricsToRender, metricsResponse.getQueryContext()));
        table.add(
                generateTableRow(metricMap, metricsToRender, metricsResponse.getQueryContext(), I3_TABLE_ODD_ROW_STYLE, renderParameters)
        );

        StringWriter writer = new StringWriter();
        // The table writes itself into an in-memory writer, whose buffer becomes the returned
        // HTML.
        table.display(new PrintWriter(writer));

        return writer.getBuffer().toString();
    }

    /**
     * Renders a table for a List of MetricMaps.
     */
    public String render(List metricMapList, List metricsToRender, HashMap renderParameters, MetricsQueryResponse metricsResponse) {
        // If metricMapList is null or there is nothing to render, just return
        // empty string.
        if ((metricMapList == null) || metricMapList.isEmpty() || metricsToRender.isEmpty()) {
            return "";
        }

        Table table = new Table();
        table.setCssClass(I3_TABLE_STYLE);
        table.addHeaders(generateTableHeaders(metricsToRender, metricsResponse.getQueryContext()));

        // Row styles alternate starting with odd; for example, three maps give rows styled odd,
        // even, odd.
        boolean odd = true;
        Iterator iter = metricMapList.iterator();
        while (iter.hasNext()) {
            MetricMap metricMap = (MetricMap) iter.next();
            if (odd) {
                table.add(generateTableRow(metricMap, metricsToRender, metricsResponse.getQueryContext(), I3_TABLE_ODD_ROW_STYLE, renderParameters));
            } else {
                table.add(generateTableRow(metricMap, metricsToRender, metricsResponse.getQueryContext(), I3_TABLE_EVEN_ROW_STYLE, renderParameters));
            }
            // Flip to the opposite
            odd = !odd;
        }

        StringWriter writer = new StringWriter();
        table.display(new PrintWriter(writer));

        return writer.getBuffer().toString();
    }

    /**
     * Builds one header per requested metric, its text the localized form of the entry's
     * toString(), in the same order as the cells generateTableRow builds.
     */
    protected TableHeader[] generateTableHeaders(List metricsToRender, UIContext context) {
        ArrayList headers = new ArrayList();
        Iterator iter = metricsToRender.iterator();
        while(iter.hasNext()) {
            TableHeader header = new TableHeader();
            header.setCssClass(I3_TABLE_HEADER_STYLE);
            header.add(localizeString(context, iter.next().toString()));
            headers.add(header);
        }
        // The zero-length array only fixes the element type; toArray allocates an array of the
        // right size.
        return (TableHeader[])headers.toArray(new TableHeader[0]);
    }

    /**
     * Builds one nowrap cell per requested metric, and each cell carries the row's CSS style so it
     * matches the row's odd or even styling.
     */
    protected TableRow generateTableRow(MetricMap metricMap, List metricsToRender, UIContext context, String cssStyle, HashMap renderParameters) {
        MetricConverterAndFormatter formatter = MetricConverterAndFormatter.getInstance();

        TableRow row = new TableRow();
        row.setCssClass(cssStyle);

        Iterator iter = metricsToRender.iterator();
        while (iter.hasNext()) {
            String metricName = iter.next().toString();
            Metric metric = metricMap.getMetric(metricName);
            Metric convertedMetric = (Metric)formatter.convert(metric);
            TableCell tableCell = new TableCell();
            tableCell.setNowrap(true);
            tableCell.setCssClass(cssStyle);
            // Each cell has three possible outcomes: no converted metric gives a non-breaking
            // space and a warning, a converted metric with a null value gives the localized NA
            // text, and otherwise the formatted value is followed directly by the localized short
            // unit name with no separator.
            if (convertedMetric != null) {
                if (convertedMetric.getValue() == null) {
                    trace.log(TraceLevel.DIAGNOSTIC, "Got a null convertedMetric value; checking for numeric unit (class = " 
                            + convertedMetric.getClass().getName() + ")...");
                    tableCell.add(localizeString(context, NO_VALUE_AVAILABLE));					
                } else {
                    tableCell.add(
                            formatter.convertAndFormat(convertedMetric) + localizeString(context, convertedMetric.getDefaultUnits().getShortFormatName()));
                }
            } else {
                trace.log(TraceLevel.WARNING, "convertedMetric NULL for metricName " + metricName + " (unconverted metric = " + metric + ")");
                tableCell.add("&nbsp;");
            }
            row.add(tableCell);
        }

        return row;
    }
}
