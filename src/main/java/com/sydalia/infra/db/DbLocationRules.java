/*
 * Loads lists of DbLocationRule rows from the queries in in_db_location_rules.xml. Each public
 * factory picks a query name and its inputs and hands them to the private load. That method runs
 * the query and wraps every returned row in a DbLocationRule. Inputs go either as named Parameters
 * or as positional QuickBind values. The class is itself the result list, so callers get a
 * LinkedList they can iterate or change directly.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbLocationRules extends LinkedList<DbLocationRule> {

	private static final String QUERIES_FILE = "in_db_location_rules.xml";
	
	
	/**
	 * Runs the named query and builds one rule per row, in row order; an empty result gives an
	 * empty list, not null. When bind is present its variables are used and parameters is ignored,
	 * so a caller passing both loses the parameters.
	 */
	private static DbLocationRules load(String queryName, Parameters parameters, 
			QuickBind bind) throws PssInternalException { 
		
		DbLocationRules list = new DbLocationRules();
		
		I3DbQuery query;
		if ( bind == null ) {
			query = new I3DbQuery(queryName, QUERIES_FILE, 
					parameters);
		} else {
			query = new I3DbQuery(queryName, QUERIES_FILE,
					bind.getVariables());
		}
		while (query.skipToNextRow()) {
			DbLocationRule locationRule = new DbLocationRule(query
					.getCurrentRowValues(), "");
			list.add(locationRule);
		}
		return list;
	}
	
	/**
	 * incDeleted selects the query variant that also returns deleted rows; no inputs are bound.
	 */
	public static DbLocationRules loadAll(boolean incDeleted) 
			throws PssInternalException { 
		String queryName;
		if (incDeleted) {
			queryName = "GetAllIncludingDeleted";
		} else {
			queryName = "GetAll";
		}
		return load(queryName, null, null);
	}
	
	public static DbLocationRules loadByDefinitionId(
			int definitionId, boolean incDeleted) 
			throws PssInternalException {
	
		QuickBind bind = new QuickBind();		
		bind.add(definitionId);
		
		String queryName;
		if (incDeleted) {
			queryName = "GetByDefIdIncludingDeleted";
		} else {
			queryName = "GetByDefId";
		}
		
		return load(queryName, null, bind);
	}
	
	
	public static DbLocationRules loadByProxy(DbProxy proxy) 
			throws PssInternalException { 
		Parameters parameters = new Parameters();
		parameters.setParameter("GROUP_PROXY", proxy.getId());
		return load("GetByProxy", parameters, null);
	}
	

	/**
	 * With PROXY_ALL_ID the proxy id is left out and the query without a proxy filter is chosen;
	 * otherwise the proxy id is the first bound value.
	 */
	public static DbLocationRules getConflictingLocationRules(int proxyId, long ipStart, long ipEnd) throws PssInternalException {
		QuickBind bind = new QuickBind();
		String queryName;
		if ( proxyId == DbProxy.PROXY_ALL_ID ) {
			queryName = "GetByIpRange";
		} else {
			queryName = "GetByProxyAndIpRange";
			bind.add(proxyId);
		}

		// bind variables follow the order of the placeholders in the query
		bind.add(ipStart);
		bind.add(ipEnd);

		// The range is bound four times, the second time as end then start, so adding or moving
		// any value shifts every later placeholder.
		bind.add(ipEnd);
		bind.add(ipStart);
		
		bind.add(ipStart);
		bind.add(ipEnd);

		bind.add(ipStart);
		bind.add(ipEnd);
		
		return load(queryName, null, bind);
	}
}
