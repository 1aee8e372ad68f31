package com.sydalia.api.retriever;

import com.sydalia.api.retriever.query.ReqInfo;

import org.jdom.Document;

/**
 * FIRM response builder. Extracts the data from the internal request object
 * and builds the response xml from it.
 */
public interface RequestExitInterface {
	
	/**
	 * Turns a processed request into the response document.
	 */
	public Document build(ReqInfo request) throws Exception;

}
