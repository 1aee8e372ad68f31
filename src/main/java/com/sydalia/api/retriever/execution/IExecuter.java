package com.sydalia.api.retriever.execution;

import com.sydalia.api.retriever.query.ReqInfo;

import java.util.List;

/**
 * This defines a core set of functionality that all query executer
 * providers need to implement or use.
 *
 *
 */
public interface IExecuter {
	
	/**
	 * Executes a list of queries 
	 * 
	 * @param queries List of query objects
	 * @param request Request object which contains behavior settings 
	 * 			 to govern this query execution session.
	 */
	public void executeQueries(List<?> queries, ReqInfo request);

}
