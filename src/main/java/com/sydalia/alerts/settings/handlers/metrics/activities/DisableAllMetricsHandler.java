/*
 * Runs a DisableMetricsOperator on behalf of the requesting user. Permission is the administrative
 * execute right on technology "IN", whatever the request holds. absorb then hands only the user id
 * to a new operator, and buildResponse appends one fixed response row. Nothing is distributed to
 * proxies, so no proxy request document is built.
 */
package com.sydalia.alerts.settings.handlers.metrics.activities;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestUpdateHandler;
import com.sydalia.alerts.settings.operators.DisableMetricsOperator;
import com.sydalia.alerts.settings.operators.OperatorInterface;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbDisableAllMetricsResponce;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;

public class DisableAllMetricsHandler extends AlertsGUIRequestUpdateHandler {
	
	/**
	 * Replaced with a new operator on every absorb call, so it only holds the one used by the
	 * latest call.
	 */
	private OperatorInterface disableAllMetricsOperator;
	
	public DisableAllMetricsHandler() {
		super();
	}

	@Override
	public boolean userHasPermission() throws PssInternalException {
		
		return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyExecutePermission(getUserId(), "IN");
	
	}


	@Override
	public void absorb(JaxbRowset responseRowset) throws PssInternalException {
		
		Map<String, Object> parameters= new HashMap<String, Object>();
		// The operator receives the user id as its only parameter, under the key "userId".
		parameters.put("userId", getUserId());
		
		this.disableAllMetricsOperator = new DisableMetricsOperator();
		this.disableAllMetricsOperator.operate(parameters);
		
	}


	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {
		
		JaxbDisableAllMetricsResponce row = new JaxbDisableAllMetricsResponce();
		
		row.setDISABLEALLMETRICSRESPONSE("~313");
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
