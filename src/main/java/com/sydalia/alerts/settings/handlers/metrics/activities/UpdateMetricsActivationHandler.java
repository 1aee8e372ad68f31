/*
 * Replaces the enabled set of one instance's metrics with the set named in the request. absorb
 * collects the INDICATOR_ID of every row under table/rows and loads every metric the
 * GetMetricsAvailability query returns for the instance and technology as disabled. It then marks
 * the requested metrics enabled and hands the full map to a MetricsActivationOperator built with
 * true. Permission is the execute right on technology "IN" when technology_id is "AM", and
 * otherwise the execute right on the instance.
 */
package com.sydalia.alerts.settings.handlers.metrics.activities;

import com.sydalia.alerts.settings.cli.actions.InstanceMetricsActivationContainer;
import com.sydalia.alerts.settings.handlers.AlertsGUIRequestUpdateHandler;
import com.sydalia.alerts.settings.operators.MetricsActivationOperator;
import com.sydalia.alerts.settings.operators.OperatorInterface;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.infra.message.entities.JaxbUpdateMetricsAvailabilityResponce;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class UpdateMetricsActivationHandler extends AlertsGUIRequestUpdateHandler {

	public UpdateMetricsActivationHandler() {
		super();
	}


	@Override
	public boolean userHasPermission() throws PssInternalException {
		
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		String technologyId = getRequestElement().getAttributeValue("technology_id");
		
		if (technologyId.equals("AM")) {
			return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyExecutePermission(getUserId(), "IN");
		}
		
		return AlertsSettingsPermissionsVerifier.userHasAdministrativeInstanceExecutePermission(getUserId(), instanceId);
		
	}

	@Override
	public void absorb(JaxbRowset responseRowset) throws PssInternalException {
		
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		String technologyId = getRequestElement().getAttributeValue("technology_id");

		// The request must contain a table element with a rows child; every child of rows is read
		// as one metric row.
		Element tableElement = getRequestElement().getChild("table");
		Element rowsElement = tableElement.getChild("rows");
		List metricRows = rowsElement.getChildren();

		List<String> enabledMetricsIds = new ArrayList<String>();

		Iterator metricRowsIterator = metricRows.iterator(); 
		while(metricRowsIterator.hasNext()) {

			Element metricRow = (Element) metricRowsIterator.next();
			// A row without an INDICATOR_ID child yields null here, and that null is still added
			// to the list.
			String indicatorId  = metricRow.getChildText("INDICATOR_ID");
			
			enabledMetricsIds.add(indicatorId);
			
		}
		
		// Every metric of the instance starts disabled; only those listed in the request get enabled
		Map<String, InstanceMetricsActivationContainer> allInstancesMetrics = getAllInstanceMetrics(instanceId, technologyId);
		
		enableInstanceMetricsByRequest(instanceId, enabledMetricsIds, allInstancesMetrics);
		
		
		// The map passed on holds every queried metric, so metrics left out of the request are
		// sent as 'N'; e.g. query ids A, B, C with request A give A='Y', B='N', C='N'.
		Map<String, Object> parameters = MetricsActivationOperator.buildParameters(getUserId(), allInstancesMetrics);
		
		OperatorInterface metricsAvailabilityOperator = new MetricsActivationOperator(true);
		metricsAvailabilityOperator.operate(parameters);
		

	}


	/**
	 * The container built here serves only to compute a key in the same way getAllInstanceMetrics
	 * does for its entries. Each requested id must be among the queried metrics; otherwise get
	 * returns null and setEnabled throws a NullPointerException. A duplicated id is simply set to
	 * 'Y' twice.
	 */
	private void enableInstanceMetricsByRequest(String instanceId, List<String> enabledMetricsIds, Map<String, InstanceMetricsActivationContainer> allInstancesMetrics) {
		
		for(String metricId : enabledMetricsIds) {
			
			String key = new InstanceMetricsActivationContainer(instanceId, metricId, 'Y', true).getKey();
			allInstancesMetrics.get(key).setEnabled('Y');
			
		}
		
	}


	/**
	 * Builds a map keyed by each container's getKey, with one disabled entry per query row. If two
	 * rows give the same key, the later entry replaces the earlier one. An empty result gives an
	 * empty map.
	 */
	private Map<String, InstanceMetricsActivationContainer> getAllInstanceMetrics(String instanceId, String technologyId) throws PssInternalException {
		
		Map<String, InstanceMetricsActivationContainer> rc = new HashMap<String, InstanceMetricsActivationContainer>();
		
		Hashtable<String, String> queryParameters = new Hashtable<String, String>();
		queryParameters.put("INSTANCE_ID", instanceId);
		queryParameters.put("TECHNOLOGY_ID", technologyId);
		
		I3DbQuery metricsQuery = new I3DbQuery("GetMetricsAvailability", "in_alerts_settings.xml", queryParameters);
			
		while(metricsQuery.skipToNextRow()) {

			String metricId = metricsQuery.getCurrentRowColumnValue("INDICATOR_ID");
			
			InstanceMetricsActivationContainer instanceMetric = new InstanceMetricsActivationContainer(instanceId, metricId, 'N', true);
			
			rc.put(instanceMetric.getKey(), instanceMetric);
			
		}
		
		return rc;
		
	}


	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {


		JaxbUpdateMetricsAvailabilityResponce row = new JaxbUpdateMetricsAvailabilityResponce();
		
		row.setUPDATEMETRICSAVAILABILITYRESPONSE("~319");
		row.setFilled("false");
		row.setRownum("0");
		
		responseRowset.getRow().add(row);
		
	
	}
	

	@Override
	public void distributeToProxies() throws PssInternalException {
		
		// Nothing to do
		
	}


	@Override
	protected org.jdom.Document prepareProxyRequestDocument() {
		return null;
	}
	
	
}
