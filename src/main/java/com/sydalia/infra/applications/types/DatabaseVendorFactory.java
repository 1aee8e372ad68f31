/*
 * Maps the display names of database technologies to technology code classes and creates instances
 * of them by name. The first construction fills a static table shared by every instance. The table
 * has four handlers, keyed by the resource text of the Oracle, SQL Server, DB2 and Sybase
 * technology codes. getByName and getDatabaseVendors read that shared table, so at least one
 * DatabaseVendorFactory must be built before either is used. Otherwise m_dbNameTable is still
 * null.
 */
package com.sydalia.infra.applications.types;

import com.sydalia.db2.setup.components.types.TechnologyCodeDb2;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.types.TechnologyCodeOracle;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;
import com.sydalia.sqlserver.setup.components.types.TechnologyCodeSqlServer;
import com.sydalia.sybase.setup.components.types.TechnologyCodeSybase;

import java.util.LinkedList;

public class DatabaseVendorFactory
{
	/**
	 * Ready-made technology code constants that callers can use without going through the name
	 * table.
	 */
	public static final TechnologyCodeOracle ORACLE = new TechnologyCodeOracle();
	public static final TechnologyCodeSqlServer SQLSERVER = new TechnologyCodeSqlServer();
	public static final TechnologyCodeDb2 DB2 = new TechnologyCodeDb2();
	public static final TechnologyCodeSqlServer SYBASE = new TechnologyCodeSqlServer();

	/**
	 * Static and filled lazily by the constructor. It stays null until the first instance is
	 * created.
	 */
	private static ClassesTable<TechnologyCode> m_dbNameTable = null;

	public DatabaseVendorFactory() throws PssInternalException
	{
		// Later constructions find the table already set and skip rebuilding it.
		if (m_dbNameTable == null)
		{
			// The table is built in a local and assigned to the static field only after all four
			// handlers are added.
			ClassesTable<TechnologyCode> dbNameTable = new ClassesTable<TechnologyCode>();
			dbNameTable.addClassHandler(new TechnologyCodeOracle().getResourceText(), TechnologyCodeOracle.class);
			dbNameTable.addClassHandler(new TechnologyCodeSqlServer().getResourceText(), TechnologyCodeSqlServer.class);
			dbNameTable.addClassHandler(new TechnologyCodeDb2().getResourceText(), TechnologyCodeDb2.class);
			dbNameTable.addClassHandler(new TechnologyCodeSybase().getResourceText(), TechnologyCodeSybase.class);
			m_dbNameTable = dbNameTable;
		}
	}

	/**
	 * Gets a technology code 
	 * instance by name
	 * @param name technology code name
	 * @return technology code instance
	 * @throws PssInternalException
	 */
	public TechnologyCode getByName(String name) throws PssInternalException
	{
		try
		{
			return m_dbNameTable.getClassInstance(name, true, false);
		}
		catch (InfraException e)
		{
			// A lookup failure is rethrown as a new InfraException that wraps the original with a
			// fixed message.
			throw new InfraException(e, "failed creating technology code by code");
		}
	}

	public LinkedList<TechnologyCode> getDatabaseVendors() throws PssInternalException
	{
		// Returns the handlers of the shared table, as the table's getAllHandlers gives them.
		return m_dbNameTable.getAllHandlers();
	}
}
