package com.sydalia.infra.db;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;

import java.util.List;
import java.util.Map;

/**
 * Queries builder of the framework: builds requests for the data retriever over a connection
 * pool ("main", "pw", "hsql" ...) and adds predefined queries from the framework's query files.
 * Values reach the queries as bind variables or as the file's predefined parameters.
 */
public class InfraQueriesBuilder extends QueriesBuilder
{
	/**
	 * @param poolName connection pool to run the queries at
	 * @param singleConnection whether to try each connection pool no more than once
	 */
	public InfraQueriesBuilder(String poolName, boolean singleConnection)
	{
		super(poolName, singleConnection);
	}
	
	/**
	 * Adds a predefined query of the given file.
	 * 
	 * @param id user-defined id to identify the request by in the output
	 * @param queryName the name of the predefined query
	 * @param fileName name of the file in which the query is
	 * @param metaData meta data to return with the results, may be null
	 * @param parameters parameters to embed into the query, may be null
	 * @param variables bind variables to substitute into the query, may be null
	 */
	public void addPredefinedInfra(String id, String queryName, String fileName, MetaDataBuilder metaData,
			Map<String, String> parameters, List<BindVariable> variables)
	{
		addPreDefinedRequest(id, queryName, fileName, metaData, parameters, variables);
	}
	
	/**
	 * Adds a predefined query of the given file, from a given section and version of it. With a
	 * null section the pool's type and version select the section.
	 */
	public void addPredefinedInfra(String id, String queryName, String sectionName, String versionName, 
			String fileName, MetaDataBuilder metaData, Map<String, String> parameters, List<BindVariable> variables)
	{
		addPreDefinedRequest(id, queryName, sectionName, versionName, fileName, metaData, parameters, variables);
	}
}
