package com.sydalia.javaperf.ui.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * This data type is used to represent all the information returned from 
 * MetricsFactory instances.
 */
public class MetricsQueryResponse implements XMLable, XMLableMetrics
{
	private UIContext queryContext;
	private List queryResults = new ArrayList();
	private List summaryMetrics = new ArrayList();
	private String sourceMetricFactoryName;
	/**
	 * This map is cached per key. Writes are synchronized on the map, but getStaticMetrics reads
	 * it without taking the lock.
	 */
	private HashMap staticMetrics = new HashMap();
	private List metricGrouping;

	public MetricsQueryResponse()
	{

	}

	public MetricsQueryResponse(UIContext queryContext)
	{
		this();
		setQueryContext(queryContext);
	}
	

	public MetricsQueryResponse(UIContext queryContext, String sourceMetricFactoryName)
	{
		this(queryContext);
		setSourceMetricFactoryName(sourceMetricFactoryName);
	}
	

	/**
	 * This method can be used to populate a cache map of static metric maps.
	 *
	 * @param metricMapKey The key for the static metric map.
	 * @param staticMetricMap The metric map containing static metrics to
	 *   use with the key.
	 */
	public void setStaticMetrics(Object metricMapKey, MetricMap staticMetricMap)
	{
		// Locking on the map itself means the lock stays the same object for as long as this
		// response lives, because the field is never reassigned.
		synchronized (staticMetrics)
		{
			staticMetrics.put(metricMapKey, staticMetricMap);
		}
	}


	/**
	 * This method returns the static metric Map associated with
	 * metricMapKey or null if couldn't be found.
	 *
	 * @param metricMapKey The key of the static metric map.
	 * @return MetricMap The metric map associated with the key.
	 */
	public MetricMap getStaticMetrics(Object metricMapKey)
	{
		return (MetricMap)staticMetrics.get(metricMapKey);
	}


	/**
	 * This method can be used to determine if and how the result sets 
	 * should be grouped.
	 * 
	 * @return List A List of Metric objects representing the 
	 *   metrics to return for the detail-data section.
	 */
	public List getMetricGrouping()
	{
		return metricGrouping;
	}


	/**
	 * This method can be used to determine if and how the result sets 
	 * should be grouped.
	 *
	 * @param metricGrouping A List of Metrics representing the metrics
	 *   to return for the detail-data section.
	 */
	public void setMetricGrouping(List metricGrouping)
	{
		this.metricGrouping = metricGrouping;
	}


	public UIContext getQueryContext()
	{
		return queryContext;
	}


	public void setQueryContext(UIContext queryContext)
	{
		this.queryContext = queryContext;
	}


	/**
	 * This method adds the given metrics to the list of query results.
	 *
	 * @param metrics A MetricMap representing the metrics to be returned
	 *  in the detail-data section.
	 */
	public void addQueryResults(MetricMap metrics)
	{
		queryResults.add(metrics);
	}


	public List getQueryResults()
	{
		// This returns the live list, and addQueryResults appends to whatever list setQueryResults
		// last installed. Setting null here makes both addQueryResults and toXml throw.
		return queryResults;
	}


	public void setQueryResults(List queryResults)
	{
		this.queryResults = queryResults;
	}


	public List getSummaryMetrics()
	{
		return summaryMetrics;
	}


	public void setSummaryMetrics(List summaryMetrics)
	{
		this.summaryMetrics = summaryMetrics;
	}


	public void addSummaryMetrics(MetricMap summaryMetricMap)
	{
		summaryMetrics.add(summaryMetricMap);
	}


	public String getSourceMetricFactoryName()
	{
		return sourceMetricFactoryName;
	}


	public void setSourceMetricFactoryName(String sourceMetricFactoryName)
	{
		this.sourceMetricFactoryName = sourceMetricFactoryName;
	}


	public Element toXml()
	{
		return toXml(null);
	}


	public Element toXml(List metricsToDisplay)
	{
		//return null if the list is empty.
		if (metricsToDisplay != null &&
			metricsToDisplay.isEmpty())
		{
			return null;
		}
		
		Element rootElement = new Element("metrics-response");
		
		//Add the MetricFactory name to the returning list.
		rootElement.setAttribute("name", getSourceMetricFactoryName());

		//add the grouping, if any.
		if (getMetricGrouping()!= null &&
			!getMetricGrouping().isEmpty())
		{
			Element groupings = new Element("metric-groupings");
			Iterator iter = getMetricGrouping().iterator();
			while (iter.hasNext())
			{
				Element groupBy = new Element("group-by");
				Object metric = iter.next();
				groupBy.setText(metric.toString());
				groupings.addContent(groupBy);
			}
			rootElement.addContent(groupings);
		}
		
		//Process the summary metrics first.
		Element summaryElement = new Element("summary-data");
		// Summary data is always written before detail data, and both elements are present even
		// when they have no entries.
		Iterator iter = getSummaryMetrics().iterator();
		while (iter.hasNext())
		{
			MetricMap metrics = (MetricMap)iter.next();
			summaryElement.addContent(metrics.toXml(metricsToDisplay));
		}
		rootElement.addContent(summaryElement);
		
		//Process the detail queries next.
		Element detailElement = new Element("detail-data");
		iter = getQueryResults().iterator();
		while (iter.hasNext())
		{
			MetricMap metrics = (MetricMap)iter.next();
			detailElement.addContent(metrics.toXml(metricsToDisplay));
		}
		rootElement.addContent(detailElement);

		return rootElement;
	}
	
	
}
