package com.sydalia.api.retriever;

import com.sydalia.api.retriever.query.ReqInfo;

import org.jdom.Document;

/**
 * FIRM response builder. Extracts the data from the internal request object
 * and builds the response xml from it.
 */
public class RequestExit implements RequestExitInterface {

	/**
	 * Delegates to buildFinalResponse, which joins every query result set under one "rowsets"
	 * root.
	 */
	public Document build(ReqInfo request) throws Exception {
		RequestsHandler requestsHandler = new RequestsHandler();
		return requestsHandler.buildFinalResponse(request);
	}

}
