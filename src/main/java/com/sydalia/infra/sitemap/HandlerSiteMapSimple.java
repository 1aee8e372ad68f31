/*
 * Registers four request names for the installer-online service on a plain Handler, unlike the two
 * ProgressHandler subclasses beside it.
 */
package com.sydalia.infra.sitemap;

import com.sydalia.infra.sitemap.requests.RequestGetApplicationsContext;
import com.sydalia.infra.sitemap.requests.environments.RequestGetUpgradeApplications;
import com.sydalia.infra.sitemap.requests.sla.RequestGetTechnologyInstances;
import com.sydalia.infra.sitemap.requests.sla.RequestGetTechnologyTiers;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class HandlerSiteMapSimple extends Handler {

	public static final String SERVICE_ID = "in-installer-online";
	
	public HandlerSiteMapSimple() throws PssInternalException {
		super();
	}

	protected void fillRequestsTable() throws PssInternalException {
		addRequestType( "get-upgrade-applications", RequestGetUpgradeApplications.class );
		// HandlerSiteMapProgress uses the same name, but here it is bound to the class from the
		// sla package, so the two services answer it with different classes.
		addRequestType( "get-technology-instances", RequestGetTechnologyInstances.class );
		addRequestType( "get-technology-apptiers", RequestGetTechnologyTiers.class );
		addRequestType( "get-applications-context", RequestGetApplicationsContext.class );
	}

}
