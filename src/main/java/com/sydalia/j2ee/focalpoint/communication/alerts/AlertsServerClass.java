/*
 * Entry point for alerts availability requests: it passes the request's root element to one shared
 * AlertsAvailabilityDataHandler and writes back either its status document or, if anything is
 * thrown, the handler's error document after logging the failure.
 */
package com.sydalia.j2ee.focalpoint.communication.alerts;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import org.jdom.Document;
import org.jdom.Element;

public class AlertsServerClass implements ServerClassInterface
{
	private static AlertsAvailabilityDataHandler alertsUtils = new AlertsAvailabilityDataHandler();
	
	public void serverClassFunction(ServerClassDataInterface data)
			throws Exception 
	{
		Document requestDoc = data.getXml();
		Document response = null;
		
		Element requestRootElement = requestDoc.getRootElement();
		try
		{
			response = alertsUtils.processAlertsAvailabilityStatusRequest(requestRootElement);
		}
		catch(Throwable t)
		{
			// Any Throwable, including an empty or missing instance ID, produces the 4144 error
			// document.
			response = alertsUtils.getErrorResponse();
			
			FpLogger.getLogger().severe("-1","Failed to process alerts availability status request:" + requestDoc, null,t);
		}
		
		data.putXml(response);
	}

}
