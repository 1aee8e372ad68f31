/*
 * Checks metric group names against a set filled once from the query "getAllMetricGroups" in
 * "in_alerts_settings.xml". The set is static and shared by all instances. The constructor loads
 * it, so validateValuesExist depends on the constructor having run.
 */
package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for validate the metric group names 
 *
 */
public class MetricGroupsValidator extends AbstractListValidator {
	
	
	/**
	 * Null until the first constructor call fills it, then kept for the life of the class.
	 */
	private static Set<String> m_allMetricGroups = null;

	public MetricGroupsValidator(String orignalValue) throws PssInternalException {
		super(orignalValue);
		initMetricGroupList();
	}
	
	
	@Override
	protected String validateValuesExist(List<String> values) {
		String rc = "";
		
		for (String metricGroup : values) {
			// Exact, case-sensitive match. Without an early exit, the last unknown group in the
			// list is the one reported.
			if (!m_allMetricGroups.contains(metricGroup)) {
				rc = metricGroup;
			}
			
		}
		
		return rc;
	}
	
	private synchronized void initMetricGroupList() throws PssInternalException {
		
		// Runs the query only once; groups added afterwards are not seen.
		if (m_allMetricGroups == null) {
			
			m_allMetricGroups = new HashSet<String>();
			
			I3DbQuery allMetricGroups = new I3DbQuery("getAllMetricGroups", "in_alerts_settings.xml");
			while (allMetricGroups.skipToNextRow()) {
				// Each row contributes its PUGR_GROUP_NAME value; repeated names collapse into one
				// set entry.
				String metricGroupName = allMetricGroups.getCurrentRowColumnValue("PUGR_GROUP_NAME");
				m_allMetricGroups.add(metricGroupName);
			}
		}
		
	}
	
	@Override
	protected String getValidatorName() {
		return "metric group";
	}

}
