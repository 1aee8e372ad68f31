/*
 * Runs an ad-hoc query instead of one looked up in a predefined query file, by overriding how
 * I3DbResultSetQuery creates its builder. The queryName argument is handed to
 * InfraQueriesBuilder.addFreeQuery under the fixed label free-query, on the pool getPoolName
 * picks, with optional bind variables. The file and parameters passed to createQueriesBuilder are
 * not used.
 */
package com.sydalia.shared.util.dbms;

import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.List;

public class I3DbFreeQuery extends I3DbResultSetQuery
{
	public I3DbFreeQuery(String queryName) throws PssInternalException
	{
		super(queryName, "free-query");
	}
	
	
	public I3DbFreeQuery(String queryName, List<BindVariable> bindVariables) throws PssInternalException
	{
		super(queryName, "free-query", bindVariables);
	}

	protected QueriesBuilder createQueriesBuilder(String queryName, String predefinedQueryFile, Hashtable<String, String> parameters, List<BindVariable> bindVariables)	throws PssInternalException
    {
    	m_description = "free query";
   		InfraQueriesBuilder query = new InfraQueriesBuilder(getPoolName(), true);
   		query.addFreeQuery("free-query", queryName, null, bindVariables);
        return query;
    }
}
