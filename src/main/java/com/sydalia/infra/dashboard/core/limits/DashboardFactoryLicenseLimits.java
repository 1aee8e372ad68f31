/*
 * Produces one dashboard item per license limit, but only for users allowed to view administration
 * of technology "IN", and not when the view is drilled into one proxy out of several.
 */
package com.sydalia.infra.dashboard.core.limits;

import com.sydalia.infra.dashboard.core.DashboardCalculation;
import com.sydalia.infra.dashboard.core.DashboardFactoryBase;
import com.sydalia.infra.dashboard.core.DashboardItemBase;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.license.core.LicenseLimit;
import com.sydalia.infra.license.core.LicenseLimits;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;

import java.util.LinkedList;

public class DashboardFactoryLicenseLimits implements DashboardFactoryBase
{
	//------------------------------------------------------------------------------------------
	@Override
	public LinkedList<DashboardItemBase> produce(DashboardCalculation data) throws PssInternalException
	{
		LinkedList<DashboardItemBase> result = new LinkedList<DashboardItemBase>();
		
		// Limit items carry no proxy, so a drill-down returns nothing when more than one proxy
		// exists; with a single proxy the drill-down still shows them. DbProxies.loadAll runs only
		// when a proxy is selected, because && stops at the null test.
		if (data.getProxy() != null && DbProxies.loadAll(true).size() > 1)
			return result;
				
		if (!data.getUser().hasPermission(ResourceTypeTechnology.getInstance(), "IN", new Permission[]{UserPermissionsManager.ADMINISTRATE_VIEW}))
			return result;
		
		LicenseLimits limits = new LicenseLimits();
		
		for (LicenseLimit limit : limits.getList())
			result.add(new DashboardItemLicenseLimit(data.getLanguage(), limit));
				
		return result;
	}
	//------------------------------------------------------------------------------------------
}
