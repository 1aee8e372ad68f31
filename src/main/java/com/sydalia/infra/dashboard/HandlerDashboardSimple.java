/*
 * Request handler for the in-dashboard-simple service that sends the ignore-add and ignore-delete
 * request types to their request classes, to add or remove ignored dashboard items.
 */
package com.sydalia.infra.dashboard;

import com.sydalia.infra.dashboard.requests.RequestIgnoreAdd;
import com.sydalia.infra.dashboard.requests.RequestIgnoreDelete;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * <p>Description: Handler for adding and deleting ignored dashboard items</p>
 */
public class HandlerDashboardSimple extends Handler {
  
	public static final String SERVICE_ID 	 	= "in-dashboard-simple";
	
	public HandlerDashboardSimple() throws PssInternalException  {
	}
	
	/**
	 * Registers only these two request types; any other type name has no entry here.
	 */
	protected void fillRequestsTable() throws PssInternalException {
		addRequestType("ignore-add", RequestIgnoreAdd.class);
		addRequestType("ignore-delete", RequestIgnoreDelete.class);
	}

}
