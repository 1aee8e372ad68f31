package com.sydalia.api.retriever;

import com.sydalia.api.retriever.query.ReqInfo;

import org.jdom.Document;

/**
 * Entry class for Firm request.<BR>
 * Create the ReqInfo and QueryInfo structs.
 */
public class RequestEntry implements RequestEntryInterface {
	
	/**
	 * This function is the entry point for the project. It creates
	 * an internal request structure based on the request xml document.
	 */
	public ReqInfo build(Document ReqXML , String productId) throws Exception {

		// A new handler is created on every call, so no state is kept between builds.
		RequestsHandler requestsHandler = new RequestsHandler();
		return requestsHandler.buildRequestInfo(ReqXML, productId);

	}

}
