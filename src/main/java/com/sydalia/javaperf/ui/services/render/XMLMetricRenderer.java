/*
 * Renders metric data as XML text: each object builds its own JDOM element for the selected
 * metrics, and XMLOutputter serializes that element. Rendering a response serializes its query
 * result rows one by one, joined by the configured newline delimiter.
 */
package com.sydalia.javaperf.ui.services.render;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.services.MetricMap;
import com.sydalia.javaperf.ui.services.MetricsQueryResponse;
import com.sydalia.javaperf.ui.services.XMLableMetrics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * The XMLMetricRenderer renders the selected metrics in XML format.
 */
public class XMLMetricRenderer
	extends AbstractMetricRenderer
{
	private static Trace trace = Trace.getInstance(XMLMetricRenderer.class);
	
    private String newlineDelimiter;

	/**
	 * Separates rendered rows with the platform line separator, or with "\n" when that system
	 * property is absent.
	 */
	public XMLMetricRenderer() {
        setNewlineDelimiter(System.getProperty("line.separator"));
        if ( getNewlineDelimiter() == null ) {
            setNewlineDelimiter("\n");
        }
    }

	@Override
	public String render(MetricsQueryResponse metricsResponse, RenderContext renderContext) {
		if (renderContext == null) {
			trace.log(TraceLevel.WARNING, "XMLMetricRenderer.render() called with a null RenderContext; returning empty string");
			return "";
		}
		
		List metricsToRender = renderContext.getMetricsToRender();
		HashMap renderParameters = renderContext.getRenderParameters();
		// The detail level is fixed to "Detail", so the response's query result list is what gets
		// rendered.
		String detailLevel = "Detail";
		if ("Summary".equals(detailLevel)) {
			return render(metricsResponse.getSummaryMetrics(), metricsToRender, renderParameters, metricsResponse);
		} else if ("Detail".equals(detailLevel)) {
			return render(metricsResponse.getQueryResults(), metricsToRender, renderParameters, metricsResponse);
		} else {
            return renderXMLableObject(metricsResponse, metricsToRender);
		}
	}

	/**
	 * @param metricMap
	 * @param metricsToRender
	 * @return a string representation of the metric map in XML
	 */
	public String render(MetricMap metricMap, List metricsToRender, HashMap renderParameters, MetricsQueryResponse metricsResponse) {
        // A MetricMap is passed where XMLableMetrics is expected, so MetricMap must be assignable
        // to that type.
        return renderXMLableObject(metricMap, metricsToRender);
	}

    /**
     * @param metricMapList
     * @param metricsToRender
     * @param renderParameters
     * @param metricsResponse
     * @return a string representation of a list of metric map in XML
     */
	public String render(List metricMapList, List metricsToRender, HashMap renderParameters, MetricsQueryResponse metricsResponse) {
        // Each element is cast to XMLableMetrics, so the list must hold only such objects. The
        // delimiter goes only between entries: three maps produce two delimiters, and an empty
        // list produces an empty string.
        StringBuffer result = new StringBuffer();
        Iterator iter = metricMapList.iterator();
        while (iter.hasNext()) {
            result.append(renderXMLableObject((XMLableMetrics) iter.next(), metricsToRender));
            if ( iter.hasNext() ) {
                result.append(getNewlineDelimiter());
            }
        }
        return result.toString();
	}
	
    /**
     * @param object
     * @param metricsToRender
     * @return a string representation of the object in XML
     */
    public String renderXMLableObject(XMLableMetrics object, List metricsToRender) {
        // Returns an empty string for a null object or when toXml yields no element.
        if (object == null) {
            trace.log(TraceLevel.WARNING, "TablularMetricRenderer.render() called with a null response object; returning empty string");
            return "";
        } else {
            Element xmlElement = object.toXml(metricsToRender);
            if ( xmlElement != null ) {
                XMLOutputter outputter = new XMLOutputter();
				return outputter.outputString(xmlElement);
            } else {
            	return "";
            }
        }
    }
	public String getNewlineDelimiter() {
		return newlineDelimiter;
	}
	
	public void setNewlineDelimiter(String newlineDelimiter) {
		this.newlineDelimiter = newlineDelimiter;
	}

}
