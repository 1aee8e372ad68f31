/*
 * Registers the request names answered by the sitemap progress service, pairing each name string
 * with the request class passed to addRequestType, which is inherited from ProgressHandler. Names
 * that say "environment" are paired with classes named for applications, so when tracing a
 * request, match on the name string rather than the class name. The same class or name can appear
 * in other handlers. RequestGetOriginalApplications is also registered by HandlerSiteMapStreaming,
 * and HandlerSiteMapSimple binds "get-technology-instances" to a different class.
 */
package com.sydalia.infra.sitemap;

import com.sydalia.infra.sitemap.requests.RequestGetSummaryLevel;
import com.sydalia.infra.sitemap.requests.RequestGetUserSitemapEntitiesIds;
import com.sydalia.infra.sitemap.requests.environments.RequestGetOriginalApplications;
import com.sydalia.infra.sitemap.requests.freetext.RequestGetApplicationsFreeText;
import com.sydalia.infra.sitemap.requests.freetext.RequestGetInstancesFreeTextValues;
import com.sydalia.infra.sitemap.requests.freetext.RequestSetApplicationsFreeText;
import com.sydalia.infra.sitemap.requests.freetext.RequestSetInstanceFreeText;
import com.sydalia.infra.sitemap.requests.instancesettings.RequestGetInstanceTiers;
import com.sydalia.infra.sitemap.requests.instancesettings.RequestGetInstanceTiersWithinApplication;
import com.sydalia.infra.sitemap.requests.instancesettings.RequestGetTechnologies;
import com.sydalia.infra.sitemap.requests.instancesettings.RequestGetTechnologyInstances;
import com.sydalia.infra.sitemap.requests.instancesettings.RequestSetInstanceTiers;
import com.sydalia.infra.sitemap.requests.proxies.RequestGetEditProxies;
import com.sydalia.infra.sitemap.requests.proxies.RequestGetFilterProxies;
import com.sydalia.infra.sitemap.requests.proxies.RequestGetProxies;
import com.sydalia.infra.sitemap.requests.proxies.RequestSetProxy;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;

public class HandlerSiteMapProgress extends ProgressHandler {

	/**
	 * Identifier for this service. Its text does not match the class name, and
	 * HandlerSiteMapSimple uses a different value.
	 */
	public static final String SERVICE_ID = "in-sitemap-simple";

	public HandlerSiteMapProgress() throws PssInternalException {
		super();
	}

	protected void fillRequestsTable() throws PssInternalException {

		// Instance-settings group: tier and technology lookups plus the tier update. This
		// RequestGetTechnologyInstances comes from the instancesettings package, not the sla one
		// imported by HandlerSiteMapSimple.
		addRequestType( "get-instance-apptiers", RequestGetInstanceTiers.class );
		addRequestType( "set-instance-apptiers", RequestSetInstanceTiers.class );
		addRequestType( "get-technologies", RequestGetTechnologies.class );
		addRequestType( "get-technology-instances", RequestGetTechnologyInstances.class );
		addRequestType( "get-instance-apptiers-within-environment", RequestGetInstanceTiersWithinApplication.class );
		addRequestType( "get-user-entities", RequestGetUserSitemapEntitiesIds.class );

		// Free-text group: names that say environment map to the Applications classes, and names
		// that say instance map to the Instance ones.
		addRequestType( "get-environments-free-text-values", RequestGetApplicationsFreeText.class );
		addRequestType( "get-instances-free-text-values", RequestGetInstancesFreeTextValues.class );
		addRequestType( "set-instance-free-text", RequestSetInstanceFreeText.class );
		addRequestType( "set-environment-free-text", RequestSetApplicationsFreeText.class );
		addRequestType( "get-summary-level", RequestGetSummaryLevel.class );

		addRequestType( "get-proxies", RequestGetProxies.class );
		addRequestType( "get-edit-proxies", RequestGetEditProxies.class );
		
		addRequestType( "get-proxies-filter-list", RequestGetFilterProxies.class );
		addRequestType( "set-proxy", RequestSetProxy.class );
		
		addRequestType( "get-admin-environments-filter-list", RequestGetOriginalApplications.class );
	}

}
