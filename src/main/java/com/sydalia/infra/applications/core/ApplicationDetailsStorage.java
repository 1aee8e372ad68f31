package com.sydalia.infra.applications.core;

import com.sydalia.infra.applications.types.DatabaseVendorFactory;
import com.sydalia.infra.db.DbApplicationApptier;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.storage.setup.components.RegisteredProductStorage;

/**
 * Storage support in application type/environment details.
 */
public class ApplicationDetailsStorage
{
	/**
	 * If storage required by database tier.
	 */
	private boolean m_storageRequired = false;
	/**
	 * If storage already exist. If addition not required but storage already exist, do not add.
	 */
	private boolean m_storageExists = false;
	/**
	 * Database tier (to setup connection).
	 */
	private DbApplicationApptier m_databaseTier;

	public ApplicationDetailsStorage() 
	{
	}
	
	/**
	 * Update member for storage required.
	 * <b>Must</b> be first called for database apptier (then opertations etc.)
	 */
	public void updateStorageIndications(DbApplicationApptier dbApplicationApptier, String dbVendor) throws PssInternalException
	{
		TechnologyCode tierTechnology = dbApplicationApptier.getTechnologyCode();
		// A null technology marks the vendor-chosen database tier; with no vendor given, the tier
		// is ignored.
		if (tierTechnology == null)		// In case of environment type we use Database vendor to deduce TechnologyCode
		{
			if (new EnhancedString(dbVendor).isEmptyOrNull())
			{
				return;
			}
			tierTechnology = new DatabaseVendorFactory().getByName(dbVendor);
		}
		// A later supported tier overwrites m_databaseTier, so the last supported one wins.
		if (RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING.isTechnologySupported(tierTechnology))
		{
			m_storageRequired = true;
			m_databaseTier = dbApplicationApptier;
		}
		if (RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING.equals(tierTechnology))
		{
			m_storageExists = true;
		}
	}
	
	/**
	 * @return <code>true</code> if need to add, otherwise <code>false</code>. 
	 */
	public boolean isAdd() throws PssInternalException
	{
		// An existing storage tier always prevents adding another, even when a database tier
		// requires one.
		if	(m_storageExists) return false;
		if (m_storageRequired)
		{
			return true;
		}
		return false;
	}

	/**
	 * @return the databaseTier
	 */
	public DbApplicationApptier getDatabaseTier()
	{
		return m_databaseTier;
	}
}
