/*
 * Runs an EnableAvailabilityMetricsOperator on behalf of the requesting user. The caller needs the
 * administrative execute right on technology "IN", independent of any request attribute. absorb
 * passes only the user id to a new operator, and buildResponse adds one fixed response row. No
 * proxy work is done, so prepareProxyRequestDocument returns null.
 */
package com.sydalia.alerts.settings.handlers.metrics.activities;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestUpdateHandler;
import com.sydalia.alerts.settings.operators.EnableAvailabilityMetricsOperator;
import com.sydalia.alerts.settings.operators.OperatorInterface;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbEnableAvailabilityMetricsResponce;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;

public class EnableAvailabilityMetricsHandler extends AlertsGUIRequestUpdateHandler {
	
	/**
	 * Overwritten by each absorb call with a fresh operator; not read anywhere else in this class.
	 */
	private OperatorInterface availabilityMetricsOperator;

	
	public EnableAvailabilityMetricsHandler() {
		super();
	}

	
	@Override
	public boolean userHasPermission() throws PssInternalException {

		return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyExecutePermission(getUserId(), "IN");

	}

	
	@Override
	public void absorb(JaxbRowset responseRowset) throws PssInternalException {
		
		Map<String, Object> parameters= new HashMap<String, Object>();
		parameters.put("userId", getUserId());

		this.availabilityMetricsOperator = new EnableAvailabilityMetricsOperator();
		this.availabilityMetricsOperator.operate(parameters);
		
	}

	
	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {
		
		
		JaxbEnableAvailabilityMetricsResponce row = new JaxbEnableAvailabilityMetricsResponce();
		
		row.setENABLEAVAILABILITYMETRICSRESPONSE("~312");
		// The row carries only the fixed response code: filled is "false" and rownum is "0", so no
		// data rows follow it.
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
