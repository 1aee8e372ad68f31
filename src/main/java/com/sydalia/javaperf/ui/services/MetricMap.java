package com.sydalia.javaperf.ui.services;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

// a Map subclass that associates a String user-friendly GUI ID String with the Map
public class MetricMap extends HashMap implements XMLableMetrics {
  private static final long serialVersionUID = 1L;
  private static Trace trace = Trace.getInstance(MetricMap.class);

  private String id;
  private String defaultXAxisMetric;

  // the (possibly dynamic) Key for this MetricMap object, used to lookup
  //   any Static (unchanging) metrics in parentResponse
  private Object metricMapKey = new Object();

  private MetricsQueryResponse parentResponse;

  
  
  public MetricMap() {
  }
  
  public MetricMap(MetricsQueryResponse parent) {
		this();
		this.setParentResponse(parent);
	}
  
  public MetricMap(MetricsQueryResponse parent, String id) {
	  this(parent);
	this.setId(id);
}

public Object addMetric(Metric metric) {
	if(metric instanceof Chartable){
		Chartable chartableMetric=(Chartable)metric;
		// Chartable metrics with no X-axis metric, whether null or empty, inherit the map default
		// at the moment they are added; changing the default later does not touch metrics that are
		// already stored.
		if(chartableMetric.getXAxisMetricName()==null || "".equals(chartableMetric.getXAxisMetricName())){
			chartableMetric.setXAxisMetricName(getDefaultXAxisMetric());
		}		
	}
	return put(metric.getName(), metric);
}

/**
 * Metrics stored in this map take precedence; the static map is checked only when the name is not
 * found here.
 */
public Metric getMetric(String name) {
  Metric result = (Metric) get(name);

	/**
	 * see if this "dynamic" MetricMap has a corresponding set of static metrics
	 * defined in the parentResponse (if present)
	 */
	if (result == null) {
		MetricMap staticMetrics = getStaticMetrics();
		if (staticMetrics != null) {
			result = (Metric) staticMetrics.get(name);
			trace.log(TraceLevel.VERBOSE, "Looked up static Metric by name " + name + ": " + result);
		}
	}

	return result;
}

	/**
	 * Returns null when no parent response is set; otherwise the parent's lookup for this map's
	 * key decides the result.
	 */
	public MetricMap getStaticMetrics() {
		// see if this "dynamic" MetricMap has a corresponding set of static
		// metrics
		// defined in the parentResponse (if present)
	  MetricMap result = null;

	  if (parentResponse != null) {
	    Object key = getMetricMapKey();
	    result = parentResponse.getStaticMetrics(key);
	    trace.log(TraceLevel.VERBOSE, "Got static MetricMap from parentResponse using key: " + key);
	  }
	  else {
	    trace.log(TraceLevel.DIAGNOSTIC, "No parentResponse object set; no static metrics associated with this Map");
	  }

		return result;
	}




public String getId() {
  return this.id;
}

public void setId(String id) {
  this.id = id;
}


public Object getMetricMapKey() {
	return this.metricMapKey;
}

public void setMetricMapKey(Object metricMapKey) {
	this.metricMapKey = metricMapKey;
}

public MetricsQueryResponse getParentResponse() {
	return parentResponse;
}

public void setParentResponse(MetricsQueryResponse parentResponse) {
	this.parentResponse = parentResponse;
}

public String getDefaultXAxisMetric() {
	return defaultXAxisMetric;
}

public void setDefaultXAxisMetric(String defaultXAxisMetric) {
	this.defaultXAxisMetric = defaultXAxisMetric;
}

/**
 * Goes through the overridden values(), so static metrics are printed too.
 */
public String toString() {
  StringBuffer result = new StringBuffer(getClass().getName() + "{");
  result.append("ID:[");
  result.append(id);
  result.append("];Metrics:[");
	Collection values = this.values();
	Iterator iter = values.iterator();
	while (iter.hasNext()) {
		result.append(iter.next().toString());
		if (iter.hasNext())
			result.append(",");
	}
  result.append("]}");

  return result.toString();
}





/**
 * return all Metric objects associated with this MetricMap, including Metrics
 * from the Static MetricMap corresponding to this MetricMap, if any
 */
public Collection values() {
	ArrayList result = new ArrayList(super.values());

	// include any static Metrics associated with this dynamic Map
	MetricMap staticMetrics = getStaticMetrics();
	if (staticMetrics != null)
		result.addAll(staticMetrics.values());

	return result;
}




/**
 * Get this MetricMap (and it's associated static MetricMap) as XML.
 */
public Element toXml(List metricsToDisplay) {
	// don't send the MetricMap at all if no necessary Metrics are present
	if (metricsToDisplay != null && metricsToDisplay.isEmpty())
		return null;

	Element result = new Element("metrics");
	result.setAttribute("id", getId() != null ? getId() : "");
	result.setAttribute("defaultXAxisMetric", notNull(getDefaultXAxisMetric()));

	Collection values = this.values();
	Iterator iter = values.iterator();
	while (iter.hasNext()) {
		Metric metric = (Metric) iter.next();
		Element metricXml = metric.toXml(metricsToDisplay);
		if (metricXml != null)
			result.addContent(metricXml);
	}

	return result;
}


private String notNull(String s) {
	if (s == null)
		return "";
	return s;
}

}
