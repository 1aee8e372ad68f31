/*
 * Entry point that passes each incoming request document's root element to one shared
 * AlertsAvailabilityDataHandler and returns its reply, or that handler's error document when
 * processing throws anything.
 */
package com.sydalia.tpm.communication.alerts;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.tpm.shared.FpLogger;

import org.jdom.Document;
import org.jdom.Element;

public class AlertsServerClass implements ServerClassInterface {

	/**
	 * One handler serves every call; the handler has no instance fields, only static ones.
	 */
	private static AlertsAvailabilityDataHandler alertsUtils = new AlertsAvailabilityDataHandler();
	
	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		Document requestDoc = data.getXml();
		Document response = null;
		
		Element requestRootElement = requestDoc.getRootElement();
		try {
			response = alertsUtils.processAlertsAvailabilityStatusRequest(requestRootElement);
		}catch(Throwable t) {
			response = alertsUtils.getErrorResponse();
			FpLogger.getLogger().severe("-1", "Failed to process alerts availability status request:" + requestDoc, null, t);
		}
		
		data.putXml(response);
	}
}
