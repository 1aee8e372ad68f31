/*
 * Builds one dashboard item per agent license. All licenses are loaded in the calculation's
 * language and narrowed to the selected proxy and environment when those are set. Each license
 * that getList returns for the user is then wrapped in a DashboardItemLicense.
 */
package com.sydalia.infra.dashboard.core.licenses;

import com.sydalia.infra.dashboard.core.DashboardCalculation;
import com.sydalia.infra.dashboard.core.DashboardFactoryBase;
import com.sydalia.infra.dashboard.core.DashboardItemBase;
import com.sydalia.infra.license.core.AgentLicense;
import com.sydalia.infra.license.core.Licenses;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DashboardFactoryLicenses implements DashboardFactoryBase
{
	//------------------------------------------------------------------------------------------
	@Override
	public LinkedList<DashboardItemBase> produce(DashboardCalculation data) throws PssInternalException
	{
		Licenses licenses = new Licenses(data.getLanguage());
		licenses.loadAll();
		
		if (data.getProxy() != null)
			licenses = licenses.filterByProxy(data.getProxy().getId());
		
		if (data.getEnvironment() != null)
			licenses = licenses.filterByEnvironment(data.getEnvironment());
		
		LinkedList<DashboardItemBase> result = new LinkedList<DashboardItemBase>();
		// Both filters above reassign licenses, so they apply in turn. With neither set, every
		// loaded license reaches getList, which picks the entries for this user.
		for (AgentLicense license : licenses.getList(data.getUser()))
			result.add(new DashboardItemLicense(data.getLanguage(), license));
			
		return result;
	}
	//------------------------------------------------------------------------------------------
}
