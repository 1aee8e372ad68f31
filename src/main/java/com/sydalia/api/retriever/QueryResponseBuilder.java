package com.sydalia.api.retriever;

import com.sydalia.api.retriever.FocalPoint.ResponseBuilder;
import com.sydalia.api.retriever.query.QueryInfo;

import org.jdom.Element;

/**
 * This class builds error responses for QueryInfo objects.
 */
public class QueryResponseBuilder {
	
	public QueryResponseBuilder() {
		
	}
	
	/**
	 * This method will set the query's result set xml element to an error response stump
	 */
	@Deprecated
	public static void generateErroneousQueryResponse(QueryInfo query, int errCode) {
		// Converts the numeric code to its decimal string, e.g. 42 becomes "42".
		QueryResponseBuilder.generateErroneousQueryResponse(query, Integer.toString(errCode));
	}
	
	/**
	 * This method will set the query's result set xml element to an error response stump
	 */
	public static void generateErroneousQueryResponse(QueryInfo query, String guiErrorCode) {
		// The error element is built for the query id and then replaces the query's result set, so
		// any earlier result is discarded.
		Element errorElement = ResponseBuilder.createErroneousResponse(query.getId());
		errorElement = ResponseBuilder.setResponseError(query.getId(), errorElement, guiErrorCode);
		query.setIsError(true);
		query.setResultSet(errorElement);
	}
	
	/**
	 * This method will set the query's result set xml element to an error response stump
	 */
	public static void generateErroneousQueryResponse(QueryInfo query) {
		// Same as the overload above, but no GUI error code is attached.
		Element errorElement = ResponseBuilder.createErroneousResponse(query.getId());
		errorElement = ResponseBuilder.setResponseError(query.getId(), errorElement);
		query.setIsError(true);
		query.setResultSet(errorElement);
	}
}
