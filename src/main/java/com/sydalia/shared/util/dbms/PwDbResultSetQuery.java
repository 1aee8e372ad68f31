package com.sydalia.shared.util.dbms;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.List;

/**
 * The Class PwDbResultSetQuery.
 */
public class PwDbResultSetQuery extends I3DbResultSetQuery {
	/** The Constant POOL_NAME. */
	public static final String POOL_NAME = "pw";

	/**
	 * Instantiates a new pw db result set query.
	 * 
	 * @param queryName
	 *            the query name
	 * @param predefinedQueryFile
	 *            the predefined query file
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public PwDbResultSetQuery(String queryName, String predefinedQueryFile)
			throws PssInternalException {
		// Casting null to Hashtable chooses the old-format constructor and so avoids an ambiguous
		// overload.
		super(queryName, predefinedQueryFile, (Hashtable)null, null);
	}

	/**
	 * Instantiates a new pw db result set query.
	 * 
	 * @param queryName
	 *            the query name
	 * @param predefinedQueryFile
	 *            the predefined query file
	 * @param parameters
	 *            the parameters
	 * @param bindVariables
	 *            the bind variables
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public PwDbResultSetQuery(String queryName, String predefinedQueryFile,
			Hashtable<String,String> parameters, List<BindVariable> bindVariables)
			throws PssInternalException {
		super(queryName, predefinedQueryFile, parameters, bindVariables);
	}

	/**
	 * Instantiates a new pw db result set query.
	 * 
	 * @param queryName
	 *            the query name
	 * @param predefinedQueryFile
	 *            the predefined query file
	 * @param parameters
	 *            the parameters
	 * @param bindVariables
	 *            the bind variables
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public PwDbResultSetQuery(String queryName, String predefinedQueryFile,
			Parameters parameters, List<BindVariable> bindVariables)
			throws PssInternalException {
		super(queryName, predefinedQueryFile, parameters, bindVariables);
	}

	public PwDbResultSetQuery(String queryName, String predefinedQueryFile,
							  Parameters parameters, List<BindVariable> bindVariables, String alias)
			throws PssInternalException {
		super(queryName, predefinedQueryFile, parameters, bindVariables, alias);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.shared.util.dbms.I3DbResultSetQuery#getPoolName()
	 */
	@Override
	protected String getPoolName() {
		// The base constructor calls this override, so it must stay free of instance state.
		return POOL_NAME;
	}
}
