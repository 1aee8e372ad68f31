/*
 * Registers the start-point requests for instance and environment listings, their filter-column
 * lists and the environment site map, on a ProgressHandler that reports streaming mode.
 */
package com.sydalia.infra.sitemap;

import com.sydalia.infra.sitemap.requests.environments.RequestGetOriginalApplications;
import com.sydalia.infra.sitemap.requests.startpoint.RequestApplications;
import com.sydalia.infra.sitemap.requests.startpoint.RequestApplicationsFilterColumn;
import com.sydalia.infra.sitemap.requests.startpoint.RequestApplicationsSiteMap;
import com.sydalia.infra.sitemap.requests.startpoint.RequestInstances;
import com.sydalia.infra.sitemap.requests.startpoint.RequestInstancesFilterColumn;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;

public class HandlerSiteMapStreaming extends ProgressHandler {

	public static final String SERVICE_ID = "in-start-point";

	public HandlerSiteMapStreaming() throws PssInternalException {
		super();
	}

	/**
	 * Overrides the base answer with a constant true, so every request registered here runs under
	 * whatever streaming behaviour the base class ties to this flag.
	 */
	public boolean isStreamingMode() {return true;}

	protected void fillRequestsTable() throws PssInternalException {
		addRequestType( "get-instances", RequestInstances.class );
		addRequestType( "get-instances-filter-list", RequestInstancesFilterColumn.class );
		addRequestType( "get-environments", RequestApplications.class );
		addRequestType( "get-env-site-map", RequestApplicationsSiteMap.class );
		addRequestType( "get-environments-filter-list", RequestApplicationsFilterColumn.class );
		// HandlerSiteMapProgress also registers RequestGetOriginalApplications, under the name
		// get-admin-environments-filter-list.
		addRequestType( "get-admin-environments", RequestGetOriginalApplications.class );
	}

}
