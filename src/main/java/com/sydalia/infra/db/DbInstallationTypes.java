/*
 * Collects installation types into an ordered list. loadAll and loadAllIncludeDeleted both go
 * through the private loadAll, which runs one query over every type and builds each
 * DbInstallationType from the current row.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbInstallationTypes
{
	private static final String QUERIES_FILE = "in_db_installation_types.xml";
	private LinkedList<DbInstallationType>			   m_installationTypes;

	public DbInstallationTypes()
	{
		m_installationTypes = new LinkedList<DbInstallationType>();
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller change this collection.
	 */
	public LinkedList<DbInstallationType> getList()
	{
		return m_installationTypes;
	}
	
	public void add(DbInstallationType dbInstallationType) 
	{
		m_installationTypes.add(dbInstallationType);
	}
	
	public static DbInstallationTypes loadAll()  throws PssInternalException
	{
		return DbInstallationTypes.loadAll(false);
	}
	
	public static DbInstallationTypes loadAllIncludeDeleted()  throws PssInternalException
	{
		return DbInstallationTypes.loadAll(true);
	}
	
	private static DbInstallationTypes loadAll(boolean bInclude)  throws PssInternalException
	{
		DbInstallationTypes dbInstallationTypes = new DbInstallationTypes();
		// The query always returns deleted types too; when bInclude is false, they are dropped
		// here by checking getIsDeleted on each row's object.
		I3DbQuery query = new I3DbQuery("GetAllInstallationTypesIncludeDeleted", QUERIES_FILE);
		while (query.skipToNextRow())
		{
			DbInstallationType dbInstallationType = new DbInstallationType(query.getCurrentRowValues());
			if(!bInclude && dbInstallationType.getIsDeleted())
			{
				continue;
			}
			dbInstallationTypes.add(dbInstallationType);
		}
		
		return dbInstallationTypes;
	}
}
