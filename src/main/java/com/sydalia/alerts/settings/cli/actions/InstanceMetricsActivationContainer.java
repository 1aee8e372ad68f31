/*
 * Holds one instance-metric pair with its Y/N enabled flag and an in-set flag. The pair is keyed
 * by instanceId_metricId, and that key is what ModifyMetricsActivationAction uses for lookups.
 * Static helpers pull the distinct instance or metric ids out of a collection of these, optionally
 * filtered by the flag.
 */
package com.sydalia.alerts.settings.cli.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstanceMetricsActivationContainer
{
	private String 		m_instanceId;
	private String		m_metricId;
	private char		m_enabled;
	private boolean		m_isMetricInSet;
	
	/**
	 * Property names accepted by getPropertyByName. Any other name yields an empty string.
	 */
	private static final String METRIC_ID_NAME = "metricId";
	private static final String INSTANCE_ID_NAME = "instanceId";
		
	public InstanceMetricsActivationContainer(String instanceId, String metricId, char enabled, boolean isMetricInSet)
	{
		m_instanceId	= instanceId;
		m_metricId		= metricId;
		m_enabled		= enabled;
		m_isMetricInSet = isMetricInSet;
	}
		
	public String getMetricId()
	{
		return m_metricId;
	}
	
	public char getEnabled()
	{
		return m_enabled;
	}
	
	public String getInstanceId()
	{
		return m_instanceId;
	}
	
	/**
	 * For an unknown name every entry maps to "", so a query with a wrong name returns the single
	 * value "".
	 */
	public String getPropertyByName(String name)
	{
		if (name.equals(INSTANCE_ID_NAME))
			return getInstanceId();
		else if (name.equals(METRIC_ID_NAME))
			return getMetricId();
		
		return "";
	}
	
	/**
	 * Keeps entries whose flag equals enabled, or all entries when ignoreEnabled is true, and
	 * collects the chosen property into a map used as a set. For example, with (i1,m1,Y),
	 * (i1,m2,N) and (i2,m1,Y), asking instanceId with Y gives i1 and i2, and asking with N gives
	 * i1. Order follows the HashMap and is unspecified.
	 */
	public static List<String> getMetricsIdsListByEnabled(Collection<InstanceMetricsActivationContainer> list, String propertyName, char enabled, boolean ignoreEnabled)
	{
		Map<String,String> rc = new HashMap<String,String>();
		String propertyValue;
		for (InstanceMetricsActivationContainer instanceMetric : list)
		{
			
			if (instanceMetric.getEnabled()==enabled || ignoreEnabled)
			{
				propertyValue = instanceMetric.getPropertyByName(propertyName);
				rc.put(propertyValue, propertyValue);
			}
		}
		
		List<String> resultList = new ArrayList<String>();
		resultList.addAll(rc.keySet());
		
		return resultList;
	}
	
	public static List<String> getAllInstanceIds(Collection<InstanceMetricsActivationContainer> list)
	{
		// ignoreEnabled is true, so the Y passed here has no effect.
		return getMetricsIdsListByEnabled(list, INSTANCE_ID_NAME, 'Y', true);
	}
	
	public static List<String> getAllMetricsIds(Collection<InstanceMetricsActivationContainer> list)
	{
		return getMetricsIdsListByEnabled(list, METRIC_ID_NAME, 'Y', true);
	}
	
	/**
	 * The three-argument form filters by the flag strictly.
	 */
	public static List<String> getMetricsIdsListByEnabled(List<InstanceMetricsActivationContainer> list, String propertyName, char enabled)
	{
		return getMetricsIdsListByEnabled(list, propertyName, enabled, false);
	}
	
	public static List<String> getEnabledInstanceIdsList(List<InstanceMetricsActivationContainer> list)
	{
		return getMetricsIdsListByEnabled(list, INSTANCE_ID_NAME, 'Y');
	}
	
	public static List<String> getDisabledInstanceIdsList(List<InstanceMetricsActivationContainer> list)
	{
		return getMetricsIdsListByEnabled(list, INSTANCE_ID_NAME, 'N');
	}
	
	public static List<String> getEnabledMetricsIdsList(List<InstanceMetricsActivationContainer> list)
	{
		return getMetricsIdsListByEnabled(list, METRIC_ID_NAME, 'Y');
	}
	
	public static List<String> getDisabledMetricsIdsList(List<InstanceMetricsActivationContainer> list)
	{
		return getMetricsIdsListByEnabled(list, METRIC_ID_NAME, 'N');
	}
	
	public String getKey()
	{
		// For example, instance 12 and metric 7 give 12_7. A ModifyMetricsActivationAction entry
		// is found in the full map only if its key matches exactly.
		return m_instanceId+"_"+m_metricId;
	}
	
	public void setEnabled(char enabled)
	{
		m_enabled = enabled;
	}

	public boolean isMetricInSet()
	{
		return m_isMetricInSet;
	}
	
	@Override
	public String toString()
	{
		return "Instance Id: " + m_instanceId + ". Metric Id:"+ m_metricId+" Is Enabled:"+m_enabled;
	}
}
