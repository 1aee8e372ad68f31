package com.sydalia.db.shared.storage;

import java.util.List;

/**
 * Read-only view used while loading: look up one unit's loader or all units loaded by a server.
 */
public interface UnitLoaderDAOLoadAPI
{

	/***
	 * Get a loader by unit ID
	 * @param unitId
	 * @return the loader for this unit if exists (or null if not)
	 */
	public  UnitLoader getLoaderByUnitId(String unitId);
	
	/**
	 * Get a set of unit Ids having serverName as loader host
	 * @param serverName
	 */
	public List<String> getLoaderUnitIds(String serverName);
}
