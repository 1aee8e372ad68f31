/*
 * Registers four request type names, each bound to the class that serves it, for the general
 * infrastructure service.
 */
package com.sydalia.infra.i3focalpoint;

import com.sydalia.alerts.settings.cli.AlertsCliDriver;
import com.sydalia.infra.dialogs.grouping.GroupHandler;
import com.sydalia.infra.infraRequest.GetProxyFocalStatus;
import com.sydalia.infra.infraRequest.InfraEncryptPassword;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * General infrastructure request handler.
 */
public class InfraGeneralHandler extends Handler
{
	public static final String SERVICE_ID = "in-infra-handler";
	
	public InfraGeneralHandler() throws PssInternalException
	{
		super();
	}
	
    
	protected void fillRequestsTable() throws PssInternalException
	{
		// Each name is the key a caller sends. Supporting a new request means adding one
		// addRequestType line here with its handler class.
		addRequestType("in-encrypt-password", InfraEncryptPassword.class);
		addRequestType("in-get-proxy-focal-status", GetProxyFocalStatus.class);
		addRequestType("in-group-handler", GroupHandler.class);
		
		addRequestType("pf-alerts-settings", AlertsCliDriver.class);
	}
}
