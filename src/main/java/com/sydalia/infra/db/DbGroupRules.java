/*
 * Loads lists of DbGroupRule from named queries in in_db_group_rules.xml. Each public loader
 * builds a Parameters set that includes INCLUDE_DELETED as a DbField indication, leaving deleted
 * filtering to the query. It then calls loadByQuery, which wraps each row with an empty prefix.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbGroupRules extends LinkedList<DbGroupRule> {
	private static final String QUERIES_FILE = "in_db_group_rules.xml";

	private static final String INCLUDE_DELETED = "INCLUDE_DELETED";

	/**
	 * Keeps every returned row in query order; no rows gives an empty list. It is public, so
	 * callers can run other named queries from the same file.
	 */
	public static DbGroupRules loadByQuery(String queryName, Parameters parameters) throws PssInternalException{
		I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, parameters);
		DbGroupRules dbGroupRules = new DbGroupRules();
		while (query.skipToNextRow()) {
			DbGroupRule group = new DbGroupRule(query.getCurrentRowValues(), "");
			dbGroupRules.add(group);
		}
		return dbGroupRules;
	}

	public static DbGroupRules loadAll(boolean includeDeleted) throws PssInternalException{
		Parameters parameters = new Parameters();
		parameters.setParameter(INCLUDE_DELETED, DbField.toIndication(includeDeleted));
		return loadByQuery("GetAll", parameters);
	}

	public static  DbGroupRules loadByDefinitionId(int definitionId, boolean includeDeleted) throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter(DbGroupRule.DEF_ID, definitionId);
		parameters.setParameter(INCLUDE_DELETED, DbField.toIndication(includeDeleted));
		return loadByQuery("GetByDefId", parameters);
	}

	public static DbGroupRules loadByProxy(DbProxy dbProxy, boolean includeDeleted) throws PssInternalException {
		Parameters parameters = new Parameters();
		// Keyed with the group definition's proxy column name, GROUP_PROXY, not a rule column.
		parameters.setParameter(DbGroupDefinition.PROXY, dbProxy.getId());
		parameters.setParameter(INCLUDE_DELETED, DbField.toIndication(includeDeleted));
		return loadByQuery("GetByProxy", parameters);
	}
}
