/*
 * Gathers a request to copy chosen parts of the metric settings (scheduling, thresholds, actions)
 * for the listed metrics from the source instance to the listed target instances.
 * userHasPermission demands the execute right on technology "IN" when technology_id is "AM", and
 * otherwise on the source instance and each target. absorb turns the request XML into three flags
 * and two id lists and passes them to a MetricsSettingsCopyOperator built with true. The reply is
 * one fixed row, and nothing goes to proxies.
 */
package com.sydalia.alerts.settings.handlers.metrics.operations;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestUpdateHandler;
import com.sydalia.alerts.settings.operators.MetricsSettingsCopyOperator;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbCopyMetricsSettingsResponce;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class CopyMetricsSettingsHandler extends AlertsGUIRequestUpdateHandler {

	private MetricsSettingsCopyOperator metricsSettingsCopyOperator;
	
	public CopyMetricsSettingsHandler() {
		super();
	}

	@Override
	public boolean userHasPermission() throws PssInternalException {
		
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		String technologyId = getRequestElement().getAttributeValue("technology_id");
		
		if (technologyId.equals("AM")) {
			return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyExecutePermission(getUserId(), "IN");
		}
		
		if (!AlertsSettingsPermissionsVerifier.userHasAdministrativeInstanceExecutePermission(getUserId(), instanceId)) {
			return false;
		}
		
		// The settings are written to every instance listed in the request
		Element instancesTable = getRequestElement().getChild("instances-table");
		// Without an instances-table or its rows child, the target checks are skipped and the
		// source instance's right alone decides.
		if (instancesTable != null && instancesTable.getChild("rows") != null) {
			
			Iterator instanceRowsIterator = instancesTable.getChild("rows").getChildren().iterator();
			
			while (instanceRowsIterator.hasNext()) {
				
				Element instanceRow = (Element) instanceRowsIterator.next();
				String targetInstanceId = instanceRow.getChildText("INSTANCE_ID");
				
				// The first target lacking the right ends the check with false, and the remaining
				// targets are not examined.
				if (!AlertsSettingsPermissionsVerifier.userHasAdministrativeInstanceExecutePermission(getUserId(), targetInstanceId)) {
					return false;
				}
				
			}
		}
		
		return true;
	}
	

	@Override
	public void absorb(JaxbRowset responseRowset) throws PssInternalException {
		
		// A new operator is stored on each call, replacing any earlier one.
		this.metricsSettingsCopyOperator = new MetricsSettingsCopyOperator(true);
		
		/*
			<requestParameters loginId="3502" spaceName="IW_SPACE">
					<scheduling>true</scheduling>
					<thresholds>true</thresholds>
					<actions>true</actions>
					<metrics-table>
							<rows>
									<row>
											<INDICATOR_ID>pc|ai_em_dyn1</INDICATOR_ID>
									</row>
							</rows>
					</metrics-table>
					<instances-table>
							<rows>
									<row>
											<INSTANCE_ID>AL1</INSTANCE_ID>
									</row>
									<row>
											<INSTANCE_ID>AS1</INSTANCE_ID>
									</row>
							</rows>
					</instances-table>
			</requestParameters>
		 */
		
		String sourceInstanceId = getRequestElement().getAttributeValue("instance_id");
		String technologyId = getRequestElement().getAttributeValue("technology_id");
		// Unlike the permission check, parsing requires both metrics-table/rows and
		// instances-table/rows to be present. For the sample request above, metricsList ends up
		// with one indicator id and instancesList with AL1 then AS1, in document order.
		List metricRows = getRequestElement().getChild("metrics-table").getChild("rows").getChildren();
		List instancesRows = getRequestElement().getChild("instances-table").getChild("rows").getChildren();
		
		// Each flag stays false unless its element's text is exactly "true"; e.g. "TRUE" or "yes"
		// leaves it false. The scheduling, thresholds and actions elements must all exist.
		Boolean copyScheduling = false;
		Boolean copyThresholds = false;
		Boolean copyActions = false;
		
		if (getRequestElement().getChild("scheduling").getValue().equals("true")) {
			copyScheduling = true;
		}
		
		if (getRequestElement().getChild("thresholds").getValue().equals("true")) {
			copyThresholds = true;
		}
		
		if (getRequestElement().getChild("actions").getValue().equals("true")) {
			copyActions = true;
		}
		
		List<String> metricsList = new ArrayList<String>();
		List<String> instancesList = new ArrayList<String>();
		
		Iterator metricRowsIterator = metricRows.iterator();
		
		while (metricRowsIterator.hasNext()) {
			
			Element metricRow = (Element) metricRowsIterator.next();
			String indicatorId  = metricRow.getChildText("INDICATOR_ID");
			
			metricsList.add(indicatorId);
			
 		}
		
		
		Iterator instanceRowsIterator = instancesRows.iterator();
		
		while (instanceRowsIterator.hasNext()) {
			
			Element instanceRow = (Element) instanceRowsIterator.next();
			String instanceId  = instanceRow.getChildText("INSTANCE_ID");
			
			instancesList.add(instanceId);
			
 		}
		
		
		// The source id, technology, flags and both lists go into one parameter map; the copy
		// itself happens inside operate.
		Map<String, Object> parameters = MetricsSettingsCopyOperator.buildParameters(getUserId(), sourceInstanceId, technologyId, copyScheduling, copyThresholds, 
				copyActions, metricsList, instancesList);
		this.metricsSettingsCopyOperator.operate(parameters);
		
	}


	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {
		
		
		JaxbCopyMetricsSettingsResponce row = new JaxbCopyMetricsSettingsResponce();
		
		row.setCOPYMETRICSSETTINGSRESPONSE("~320");
		row.setFilled("false");
		row.setRownum("0");
		
		responseRowset.getRow().add(row);
		
		
		
	}

	
	@Override
	public void distributeToProxies() throws PssInternalException {
		//	Nothing to do
	}

	
	@Override
	protected org.jdom.Document prepareProxyRequestDocument() {
		return null;
	}


}
