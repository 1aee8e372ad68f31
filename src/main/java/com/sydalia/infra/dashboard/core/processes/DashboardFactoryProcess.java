/*
 * Reads cached process rows from the "GetProcessesFromCache" query and turns each into a
 * DashboardItemProcess. Only items the user may view that also match the selected proxy and
 * environment are kept.
 */
package com.sydalia.infra.dashboard.core.processes;

import com.sydalia.infra.dashboard.core.DashboardCalculation;
import com.sydalia.infra.dashboard.core.DashboardFactoryBase;
import com.sydalia.infra.dashboard.core.DashboardItemBase;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class DashboardFactoryProcess implements DashboardFactoryBase
{
	//------------------------------------------------------------------------------------------
	@Override
	public LinkedList<DashboardItemBase> produce(DashboardCalculation data) throws PssInternalException
	{
		LinkedList<DashboardItemBase> result = new LinkedList<DashboardItemBase>();
		I3DbResultSetQuery query = new I3DbResultSetQuery("GetProcessesFromCache", "in_dashboard.xml");
		HashMap<String, String> row;

		try
		{
			while ((row = query.getNext()) != null)
				processRow(data, row, result);
		}
		finally
		{
			// free runs in finally, so the query is released even when building an item throws.
			query.free();
		}

		return result;
	}
	//------------------------------------------------------------------------------------------
	private void processRow(DashboardCalculation data, HashMap<String, String> row, List<DashboardItemBase> result) throws PssInternalException
	{
		// The item is built before any filter because the permission, proxy id and environment
		// checks all read its parsed fields. A row whose numeric fields do not parse throws here
		// and ends the whole produce call.
		DashboardItemProcess item = new DashboardItemProcess(data, row);
		if (!item.hasPermission(data.getUser()))
			return;
		
		// Drill-down for single or not proxy
		if (data.getProxy() != null && item.getProxyId() != data.getProxy().getId())
			return;
		
		if (data.getEnvironment() != null)
			if (!item.isEnvironmentRelated(data))
				return;
		
		result.add(item);
	}
	//------------------------------------------------------------------------------------------
}
