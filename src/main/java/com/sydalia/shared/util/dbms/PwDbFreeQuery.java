package com.sydalia.shared.util.dbms;

import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.List;

/**
 * The Class PwDbFreeQuery.
 */
public class PwDbFreeQuery extends I3DbResultSetQuery {

	/**
	 * Instantiates a new pw db free query.
	 * 
	 * @param sqlText
	 *            the sql text
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public PwDbFreeQuery(String sqlText) throws PssInternalException {
		// The SQL text goes in as the query name, and createQueriesBuilder uses it as the
		// statement.
		super(sqlText, "free-query");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.shared.util.dbms.I3DbResultSetQuery#createQueriesBuilder(java.lang.String,
	 *      java.lang.String, java.util.Hashtable, java.util.List)
	 */
	protected QueriesBuilder createQueriesBuilder(String queryName,
			String predefinedQueryFile, Hashtable<String,String> parameters, List<BindVariable> bindVariables)
			throws PssInternalException {
		// This runs from the base constructor after m_description has been built, so it replaces
		// that text for error messages.
		m_description = "free query";
		InfraQueriesBuilder query = new InfraQueriesBuilder(getPoolName(), true);
		query.addFreeQuery("free-query", queryName, null);
		return query;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.shared.util.dbms.I3DbResultSetQuery#getPoolName()
	 */
	protected String getPoolName() {
		// This is returned as a constant, because the base constructor calls it before this object
		// is initialised.
		return "pw";
	}
}
