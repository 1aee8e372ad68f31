/*
 * Resolves SQL Server authentication kinds by code. The NT and SQL singletons supply the codes.
 * The first factory constructed registers both classes in a static table, and every instance then
 * looks up or lists authentications through that shared table.
 */
package com.sydalia.sqlserver.setup.components.types.authentication;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

import java.util.Iterator;
import java.util.LinkedList;

public class FactorySqlServerAuthentication
{
	public static final SqlServerAuthenticationNt NT = new SqlServerAuthenticationNt();
	public static final SqlServerAuthenticationSql SQL = new SqlServerAuthenticationSql();
	
	private static ClassesTable<SqlServerAuthentication> m_authentications = null;

	/**
	 * Constructor
	 */
	public FactorySqlServerAuthentication()
	{
		super();

		// Only the first construction builds the table, and later instances reuse it. Lookups are
		// instance methods, so a constructor has always run before the table is read and it is
		// never null there.
		if (m_authentications == null)
		{
			ClassesTable<SqlServerAuthentication> l_sqlServerAuthentications = new ClassesTable<SqlServerAuthentication>();
			l_sqlServerAuthentications.addClassHandler(FactorySqlServerAuthentication.NT.getCode(), SqlServerAuthenticationNt.class);
			l_sqlServerAuthentications.addClassHandler(FactorySqlServerAuthentication.SQL.getCode(), SqlServerAuthenticationSql.class);

			// The table is filled in a local variable and assigned only once both classes are
			// registered, so the static field never points at a half-filled table.
			m_authentications = l_sqlServerAuthentications;
		}
	}

	/**
	 * Get authentication by name
	 * @param p_name of the authentication
	 * @return authentication object
	 * @throws PssInternalException When can't get authentication
	 */
	public SqlServerAuthentication getByName(String p_name) throws PssInternalException
	{
		// Get the authentications table
		ClassesTable<SqlServerAuthentication> l_types = m_authentications;

		// How matching and failure behave comes from ClassesTable; the name must equal one of the
		// two codes registered in the constructor.
		return l_types.getClassInstance(p_name, true);
	}
	
	/**
	 * Get types
	 * @return all the types
	 * @throws PssInternalException 
	 */
	public LinkedList<SqlServerAuthentication> getAllTypes() throws PssInternalException
	{
		// A new list is built on each call, so callers can change it without touching the shared
		// table.
		LinkedList<SqlServerAuthentication> l_container = new LinkedList<SqlServerAuthentication>();
		
		// Get list of types containers
		for(SqlServerAuthentication l_sqlServerAuthentication : m_authentications.getAllHandlers())
		{
			l_container.add(l_sqlServerAuthentication);
		}
		
		return l_container;
	}
}
