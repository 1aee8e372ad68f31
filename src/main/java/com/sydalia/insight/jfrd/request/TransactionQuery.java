package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;

import java.util.Iterator;
import java.util.List;

/**
 * This class represents transaction query, which can include several predefined queries
 * 
 */
public class TransactionQuery {

	/**
	 * transaction query ID. This string must be unique
	 */
	protected String requestId;
	/**
	 * the description of the transaction query
	 */
	protected String requestDesc;

	/**
	 * list of the predefined queries, which belogs to the transaction query
	 */
	protected List queries;

	/**
	 * return the val of requestId
	 * @return requestId
	 */
	public String getRequestId() {
		// Null until a subclass such as TransactionQueryXml fills it.
		return requestId;
	}

	/**
	 * return the val of requestDesc
	 * @return requestDesc
	 */
	public String getRequestdesc() {
		return requestDesc;
	}

	/**
	 * return the vallist of queries
	 * @return queries
	 */
	public List getPredefinedQueries() {
		return queries;
	}
	
	/**  
	 * Sends validity check command to all predefined queries 
	 * @throws InsightException 
	 */
	public void checkValidity() throws InsightException{
		// Stops at the first query that throws, so later queries are not checked; queries must be
		// set first, since a null list fails here.
		for(Iterator it = queries.iterator(); it.hasNext();){
			((PredefinedQuery)it.next()).checkValidity();
		}
	}
}
