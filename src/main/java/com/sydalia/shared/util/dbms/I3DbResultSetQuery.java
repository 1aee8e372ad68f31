package com.sydalia.shared.util.dbms;

import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The Class I3DbResultSetQuery.
 */
public class I3DbResultSetQuery {
	
	/** The m_query. */
	private QueriesBuilder m_query;
	
	/** The m_description. */
	protected String m_description;
	
	/** The m_result set. */
	private EnhancedResultSet m_resultSet;
	
	/** The m_handler. */
	private I3DbResultSetQueryThread m_handler;

	/**
	 * Instantiates a new i3 db result set query.
	 * 
	 * @param queryName
	 *            the query name
	 * @param predefinedQueryFile
	 *            the predefined query file
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public I3DbResultSetQuery(String queryName, String predefinedQueryFile)
			throws PssInternalException {
		// Casting null to Hashtable picks the constructor that takes the old-format map, so both
		// the parameters and the bind variables stay null.
		this(queryName, predefinedQueryFile, (Hashtable)null, null);
	}

	/**
	 * Instantiates a new i3 db result set query.
	 * 
	 * @param queryName
	 *            the query name
	 * @param predefinedQueryFile
	 *            the predefined query file
	 * @param bindVariables
	 *            the bind variables
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public I3DbResultSetQuery(String queryName, String predefinedQueryFile,
			List<BindVariable> bindVariables) throws PssInternalException {
		// Casting null to Parameters picks the five-argument chain, which ends with no alias.
		this(queryName, predefinedQueryFile, (Parameters)null, bindVariables);
	}

	/**
	 * Instantiates a new i3 db result set query.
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
	public I3DbResultSetQuery(String queryName, String predefinedQueryFile,
			Hashtable<String,String> parameters, List<BindVariable> bindVariables)
			throws PssInternalException {
		m_resultSet = null;
		m_handler = null;
		// getPoolName() is virtual and is called here before any subclass fields are set, so an
		// override must not depend on its own instance state.
		m_description = "query ("+queryName+") from file ("+predefinedQueryFile+") on pool ("+getPoolName()+")";
		try {
			// Any failure, including a checked one from the builder or the stream thread setup,
			// comes out as a RetrieverException that carries this description.
			init(queryName, predefinedQueryFile, parameters, bindVariables, null);
		}
		catch (Exception e) {
			throw new RetrieverException("error executing "+m_description+" error "+
					e.getMessage(), e);
		}
	}

	/**
	 * Instantiates a new i3 db result set query.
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
	public I3DbResultSetQuery(String queryName, String predefinedQueryFile,
							  Parameters parameters, List<BindVariable> bindVariables)
			throws PssInternalException {
		this(queryName, predefinedQueryFile, parameters, bindVariables, null);
	}

	/**
	 * Instantiates a new i3 db result set query.
	 *
	 * @param queryName
	 *            the query name
	 * @param predefinedQueryFile
	 *            the predefined query file
	 * @param parameters
	 *            the parameters
	 * @param bindVariables
	 *            the bind variables
	 * @param alias
	 *            the alias
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public I3DbResultSetQuery(String queryName, String predefinedQueryFile,
			Parameters parameters, List<BindVariable> bindVariables, String alias) throws PssInternalException {
		m_resultSet = null;
		m_handler = null;
		// Subclasses that override getPoolName() are reported under their own pool, for example
		// "pw".
		m_description = "query ("+queryName+") from file ("+predefinedQueryFile+") on pool ("+getPoolName()+")";
		if (alias != null) {
			// No separator is added, so alias "x" gives "... alias x" without the space, as "...
			// aliasx".
			m_description = m_description + " alias" + alias;
		}
		try {
			init(queryName, predefinedQueryFile, parameters, bindVariables, alias);
		}
		catch (Exception e) {
			throw new RetrieverException("error executing "+m_description+" error "+
				e.getMessage(), e);
		}
	}

	/**
	 * Gets the pool name.
	 * 
	 * @return the pool name
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	protected String getPoolName() throws PssInternalException {
		return I3DbQuery.getPoolName();
	}

	/**
	 * Creates the queries builder.
	 * 
	 * @param queryName
	 *            the query name
	 * @param predefinedQueryFile
	 *            the predefined query file
	 * @param parameters
	 *            the parameters
	 * @param bindVariables
	 *            the bind variables
	 * @return the queries builder
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	protected QueriesBuilder createQueriesBuilder(String queryName,
			String predefinedQueryFile, Hashtable<String,String> parameters, List<BindVariable> bindVariables)
			throws PssInternalException {
		// The Hashtable form of the parameters is the only one the builder takes, so the
		// Parameters overloads convert before they reach this point.
		InfraQueriesBuilder query = new InfraQueriesBuilder(getPoolName(), true);
		query.addPredefinedInfra(queryName, queryName, null, null, predefinedQueryFile,
				null, parameters,bindVariables);
		return query;
	}

	/**
	 * Initializes the query.
	 * 
	 * @param queryName
	 *            the query name
	 * @param predefinedQueryFile
	 *            the predefined query file
	 * @param parameters
	 *            the parameters
	 * @param bindVariables
	 *            the bind variables
	 * @param alias           the alias
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	private void init(String queryName, String predefinedQueryFile,
			Parameters parameters, List<BindVariable> bindVariables, String alias)
			throws PssInternalException {
		Hashtable<String,String> parametersOldFormat = null;

		// A null Parameters stays a null map and is not replaced by an empty one.
		if (parameters != null)
			parametersOldFormat = parameters.getJre14Parameters();

		init(queryName, predefinedQueryFile, parametersOldFormat,
			 bindVariables, alias);
	}

	/**
	 * Initializes the query.
	 * 
	 * @param queryName
	 *            the query name
	 * @param predefinedQueryFile
	 *            the predefined query file
	 * @param parameters
	 *            the parameters
	 * @param bindVariables
	 *            the bind variables
	 * @param alias           the alias
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	private void init(String queryName, String predefinedQueryFile,
			Hashtable<String,String> parameters, List<BindVariable> bindVariables, String alias)
			throws PssInternalException {

		m_query = createQueriesBuilder(queryName, predefinedQueryFile,
				parameters, bindVariables);

        // A local pool is read straight from a ResultSet on the calling thread, while any other
        // pool is streamed on a worker thread that hands over one row at a time.
        if (I3DbQuery.isRunLocal(getPoolName())) { // run locally
            ResultSet resultSet = m_query.executeQueryInFocalNoParse();
            m_resultSet = new EnhancedResultSet(resultSet);
        }
        else {
            m_handler = new I3DbResultSetQueryThread(m_query, getPoolName(), alias);
            // The thread is named after the query description so that it can be found in thread
            // dumps.
            Thread thr = new Thread(m_handler, m_description);
            thr.start();
        }
    }

	/**
	 * Gets the next.
	 * 
	 * @return the next
	 * @throws RetrieverException
	 *             the retriever exception
	 */
	public HashMap<String,String> getNext() throws RetrieverException {
		// Exactly one of m_handler and m_resultSet is set by init, and that choice decides where
		// rows come from.
		if (m_handler != null) {
			try {
				return m_handler.getNext();
			}
			catch (Throwable e) {
				// Errors from the worker, Throwable included, are wrapped here with the query
				// description.
				throw new RetrieverException("error from "+m_description, e);
			}
		}
		return m_resultSet.getNext();
	}

	/**
	 * Gets the next row.
	 * 
	 * @return the next row
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public Parameters getNextRow() throws PssInternalException {
		// A null row from getNext() is passed straight to produceFromJre14.
		return Parameters.produceFromJre14(getNext());
	}

	/**
	 * Free.
	 * 
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public void free() throws PssInternalException {
		// The handler is released before the builder's result set, so the worker stops waiting
		// before the stream resources are freed.
		if (m_handler != null)
			m_handler.free();
		if (m_query != null) {
			m_query.freeQueryResultSet();
		}
	}


}
