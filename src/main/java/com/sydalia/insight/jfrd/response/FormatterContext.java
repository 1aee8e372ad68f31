package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.TransactionQuery;

import org.jdom.Element;

/**
 * This class holds the data which the formatter needs in order to format the response.
 * It holds all the proper pointers for the entry in the InsightRequest, the query entries
 * in the request and the wrapping XML tags in the response.
 * 
 *
 */


public class FormatterContext {

	/** ref to InsightRequest instance */
	public InsightRequest insightRequest;
	
	/** query id as it appears in the response */
    public String pwQueryId;
   
    /**
     * Query id with any NOT_AVAILABLE_ prefix removed, used to look up guiQuery.
     */
    public String guiQueryId;
    
    /**
     * Request query for guiQueryId; FormatPlan skips rowsets whose lookup gives null.
     */
    public DataQuery guiQuery;
    
    public TransactionQuery transactionQuery;
    
    /** ref to response tag in the response XML */
    public Element pwResponse;
}
