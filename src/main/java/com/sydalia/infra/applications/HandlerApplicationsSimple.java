/*
 * Maps the request codes of the in-applications-simple service to their request classes.
 * fillRequestsTable registers them in groups marked by comments: choosing an application type,
 * vendor, proxy or application; SLA definitions; locations and cache refresh; editing an
 * environment's tiers and connections; and install views. Several codes say environment where the
 * class says Application, as create-environment maps to RequestCreateApplication.
 */
package com.sydalia.infra.applications;

import com.sydalia.infra.applications.requests.choose.RequestCreateApplication;
import com.sydalia.infra.applications.requests.choose.RequestGetApplicationType;
import com.sydalia.infra.applications.requests.choose.RequestGetApplicationsTypes;
import com.sydalia.infra.applications.requests.choose.RequestGetDatabaseVendor;
import com.sydalia.infra.applications.requests.choose.RequestGetProxies;
import com.sydalia.infra.applications.requests.choose.RequestLoadApplication;
import com.sydalia.infra.applications.requests.choose.RequestRefreshCache;
import com.sydalia.infra.applications.requests.custom.RequestConnectionAdd;
import com.sydalia.infra.applications.requests.custom.RequestConnectionDelete;
import com.sydalia.infra.applications.requests.custom.RequestCustomSaveApplication;
import com.sydalia.infra.applications.requests.custom.RequestCustomStart;
import com.sydalia.infra.applications.requests.custom.RequestGetTechnologies;
import com.sydalia.infra.applications.requests.custom.RequestTierAdd;
import com.sydalia.infra.applications.requests.custom.RequestTierDelete;
import com.sydalia.infra.applications.requests.custom.RequestTierRename;
import com.sydalia.infra.applications.requests.install.RequestGetApplication;
import com.sydalia.infra.applications.requests.install.RequestGetApplicationTiers;
import com.sydalia.infra.applications.requests.install.RequestGetTiers;
import com.sydalia.infra.applications.requests.install.RequestMoveInstance;
import com.sydalia.infra.applications.requests.install.RequestSetRecommendIgnore;
import com.sydalia.infra.applications.requests.locations.RequestDeleteLocation;
import com.sydalia.infra.applications.requests.locations.RequestGetLocation;
import com.sydalia.infra.applications.requests.locations.RequestGetLocationRulesFiltered;
import com.sydalia.infra.applications.requests.locations.RequestSaveLocationDefinition;
import com.sydalia.infra.applications.requests.sla.RequestDeleteSlaDefinition;
import com.sydalia.infra.applications.requests.sla.RequestGetAvailableSlaRulesFiltered;
import com.sydalia.infra.applications.requests.sla.RequestGetNodes;
import com.sydalia.infra.applications.requests.sla.RequestGetSlaDefinition;
import com.sydalia.infra.applications.requests.sla.RequestSaveSlaDefinition;
import com.sydalia.infra.applications.requests.sla.RequestSetInstanceAvailability;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class HandlerApplicationsSimple extends Handler {

	public static final String SERVICE_ID = "in-applications-simple";

	public HandlerApplicationsSimple() throws PssInternalException {
		super();
	}

	/**
	 * The group comments do not always match the package of the class registered beneath them, so
	 * check each class by its import before moving a code.
	 */
	@Override
	protected void fillRequestsTable() throws PssInternalException {
		/* choose */
		addRequestType("get-application-type", RequestGetApplicationType.class);
		// get-application-type and get-applications-types differ by one letter yet reach different
		// classes, so the exact code string matters.
		addRequestType("get-applications-types", RequestGetApplicationsTypes.class);
		addRequestType("get-database-vendor", RequestGetDatabaseVendor.class);
		addRequestType("create-environment", RequestCreateApplication.class);
		addRequestType("get-proxies", RequestGetProxies.class);
		// get-environment-apptiers sits with the choose codes, though its class
		// RequestGetApplicationTiers comes from the install package.
		addRequestType("get-environment-apptiers", RequestGetApplicationTiers.class);
		addRequestType("load-application", RequestLoadApplication.class);
		/* sla */
		addRequestType("save-sla", RequestSaveSlaDefinition.class);
		// The SLA codes save, read and delete SLA definitions, list nodes and filtered available
		// rules, and set instance availability.
		addRequestType("get-sla", RequestGetSlaDefinition.class);
		addRequestType("get-nodes", RequestGetNodes.class);
		addRequestType("delete-sla", RequestDeleteSlaDefinition.class);
		addRequestType("get-available-rules-filtered", RequestGetAvailableSlaRulesFiltered.class);
		addRequestType("set-instance-availability", RequestSetInstanceAvailability.class);
		/* refresh locations */
		addRequestType("get-location-rules-filtered", RequestGetLocationRulesFiltered.class);
		// refresh-cache is listed under locations here, though its class comes from the choose
		// package.
		addRequestType("refresh-cache", RequestRefreshCache.class);
		addRequestType("delete-location", RequestDeleteLocation.class);
		/* edit environment requests */
		addRequestType("set-recommend-ignore", RequestSetRecommendIgnore.class);
		// Under the edit heading, set-recommend-ignore above comes from the install package, while
		// get-location and save-location come from the locations package.
		addRequestType("get-location", RequestGetLocation.class);
		addRequestType("save-location", RequestSaveLocationDefinition.class);
		// The custom- codes add, delete and rename app tiers and add and delete connections, while
		// custom-save-environment maps to RequestCustomSaveApplication.
		addRequestType("get-technologies", RequestGetTechnologies.class);
		addRequestType("custom-start", RequestCustomStart.class);
		addRequestType("custom-save-environment", RequestCustomSaveApplication.class);
		addRequestType("custom-add-apptier", RequestTierAdd.class);
		addRequestType("custom-delete-apptier", RequestTierDelete.class);
		addRequestType("custom-rename-apptier", RequestTierRename.class);
		addRequestType("custom-add-connection", RequestConnectionAdd.class);
		addRequestType("custom-delete-connection", RequestConnectionDelete.class);
		/* install */
		addRequestType("get-environment", RequestGetApplication.class);
		// Only these install codes live here. Install requests that run with progress are
		// registered by HandlerApplicationsProgress, and those that stream are registered by
		// HandlerApplicationsStreaming.
		addRequestType("get-tiers", RequestGetTiers.class);
		addRequestType("move-instance", RequestMoveInstance.class);
	}

}
