package com.sydalia.db.shared.storage;

import java.util.List;
import java.util.Map;

/**
 * Full view used during setup: the load lookups plus agent listing, insert and update.
 */
public interface UnitLoaderDAOSetupAPI
{
	/**
	 * Get all storage agents keyed by server name
	 */
	public Map<String, StorageCollectorAgent> getStorageAgents();

	/**
	 * Get a set of unit Ids having serverName as loader host
	 */
	public List<String> getLoaderUnitIds(String serverName);

	/***
	 * Get a loader by unit ID
	 * @param unitId
	 * @return the loader for this unit if exists (or null if not)
	 */
	public  UnitLoader getLoaderByUnitId(String unitId);

	/**
	 * insert new unit loader to the DB
	 * @param unitLoader
	 * @return boolean if successfully inserted the unit loader
	 */
	public boolean insertNewLoader(UnitLoader unitLoader);

	/**
	 * update record in unit loader in DB
	 * @param unitLoader
	 * @return boolean if successfully updated the unit loader
	 */
	public boolean updateLoader(UnitLoader unitLoader);
}
