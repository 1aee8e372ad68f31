/*
 * Handler subclass whose fillRequestsTable adds no entries, so it registers no requests of its
 * own.
 */
package com.sydalia.sap.focalpoint.infraHandler;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class InfraHandler extends Handler {
	public InfraHandler() throws PssInternalException
	{
		super();
	}
	protected void fillRequestsTable() throws PssInternalException 
	{
		
	}
}
