/*
 * Request handler for the in-dashboard service that serves dashboard category lists and category
 * details in streaming mode.
 */
package com.sydalia.infra.dashboard;

import com.sydalia.infra.dashboard.requests.RequestGetCategories;
import com.sydalia.infra.dashboard.requests.RequestGetDetails;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * <p>Description: Handler for getting dashboard categories information</p>
 */
public class HandlerDashboardStreaming extends Handler {
  
	public static final String SERVICE_ID 	 	= "in-dashboard";
	
	public HandlerDashboardStreaming() throws PssInternalException  {
	}
	  
	/**
	 * Always true, so the base Handler treats every request of this service as streaming.
	 */
	public boolean isStreamingMode() {
		return true;
	}  
	 
	protected void fillRequestsTable() throws PssInternalException {
		addRequestType("dashboard-get-categories", RequestGetCategories.class);
	    addRequestType("dashboard-get-details", RequestGetDetails.class);
	}

}
