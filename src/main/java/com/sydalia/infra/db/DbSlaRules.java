/*
 * Loads lists of SLA rules from the database through named queries in one query file. Each public
 * static loader binds its own parameters and delegates to a shared private helper. That helper
 * runs the query and wraps each returned row in a DbSlaRule. The list type is itself the result,
 * so callers iterate the returned object directly.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * Class that represents a list of SLA rules.
 */
public class DbSlaRules extends LinkedList<DbSlaRule>
{
	/**
	 * Query definition file in which every query name used by this class is looked up.
	 */
	private static final String QUERIES_FILE = "in_db_sla_rules.xml";

	/**
	 * Runs the named query and appends one DbSlaRule per row, in the order the query yields them;
	 * a query with no rows gives an empty list rather than null.
	 */
	private static DbSlaRules loadByQuery(String queryName, Parameters parameters) throws PssInternalException
	{
		DbSlaRules dbSlaRules = new DbSlaRules();
		
		I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, parameters);
		
		while (query.skipToNextRow())
		{
			// Each rule is built from the current row's column values with an empty column-name
			// prefix.
			DbSlaRule sla = new DbSlaRule(query.getCurrentRowValues(), "");
			dbSlaRules.add(sla);
		}

		return dbSlaRules;
	}
	
	public static DbSlaRules loadAll() throws PssInternalException
	{	
		// No parameters are bound, so the GetAll query must need none.
		return loadByQuery("GetAll", null);
	}
	
	public static DbSlaRules loadByDefinitionId(int definitionId, boolean includingDeleted) throws PssInternalException 
	{
		Parameters queryParameters = new Parameters();
		
		queryParameters.setParameter("SLA_ID", definitionId);
		// The boolean is bound in the database's indication form produced by DbField, not as a
		// Java boolean.
		queryParameters.setParameter("SLA_DELETED", DbField.toIndication(includingDeleted));

		return loadByQuery("GetByDefId", queryParameters);
	}

	public static DbSlaRules loadByProxy(DbProxy dbProxy) throws PssInternalException
	{
		Parameters parameters = new Parameters();
			
		parameters.setParameter("SLA_PROXY", dbProxy.getId());
		
		return loadByQuery("GetByProxy", parameters);
	}
	
	public static DbSlaRules loadByTechnologyTypeAndEntity(TechnologyCode technologyCode, String type, String entity) throws PssInternalException
	{
		Parameters parameters = new Parameters();
			
		parameters.setParameter("SLA_TE_CODE", technologyCode.getCode());
		parameters.setParameter("SLA_TYPE", type);
		parameters.setParameter("SLA_ENTITY_ID", entity);
		
		return loadByQuery("GetByTechnologyTypeAndEntity", parameters);
		
	}
}
