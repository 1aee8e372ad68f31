/*
 * Builds the final reply document for a request. An error block comes first, then every rowset
 * from the formatted responses except phase1 and detete_phase ones, then one warning rowset for
 * each unavailable data query. The constructor stores the response list and the request that
 * prepareResponse reads. Rowsets are moved out of the response documents, so those documents lose
 * them.
 */
package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.request.DataQueryXml;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.shared.ErrorCode;

import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is used for the combining of data queries responses into one XML document
 * and put all the necessary header for the response 
 * 
 */

public class InsightResponse {
    
    List responses;
    InsightRequest insightRequest;
    
    public InsightResponse(List responses, InsightRequest request){
        this.responses = responses;
        this.insightRequest = request;
    }
    
    /**
     * @return the XML tree to the initiator by the order of queries within
     * the initial XML request
     * @throws InsightException if the XML is broken
     */
    public Document prepareResponse() throws InsightException {
    	
    	Element rootTag = new Element("rowsets");
    	Element rowsetsTag = rootTag;
    	if (insightRequest.getRequestType()!=null && insightRequest.getRequestType(). equals("init-request")){    		
    		rowsetsTag = new Element("init-response");
    	}
    	
    	// The response error is rendered in full only when an error occurred; otherwise a bare
    	// code 0 element is added.
    	ErrorXml errorXml = new ErrorXml(insightRequest.getResponseError());
    	if (insightRequest.getResponseError().getErrorOcured())
    	    rowsetsTag.addContent(errorXml.getErrorElement());
    	else
            rowsetsTag.addContent(ErrorXml.getNoError());
    	
    	Iterator itr;
    	if (responses.size()>0) {
    		itr = responses.iterator();
    		 
    		while (itr.hasNext()) {
    			Document responseDoc = (Document)itr.next();

    			Iterator rowsetIterator = responseDoc.getRootElement().getChildren("rowset").iterator();
    			Element rowset;
    			while (rowsetIterator.hasNext()) {
    				rowset = (Element)rowsetIterator.next();
    				// Rowsets whose id contains phase1 or equals detete_phase stay in their source
    				// document and are left out. Removing through the iterator before adding
    				// detaches each moved rowset from its old parent, since a JDOM element may
    				// have only one parent.
    				if (rowset.getAttributeValue("id").indexOf("phase1") == -1 && !rowset.getAttributeValue("id").equals("detete_phase")){
    					rowsetIterator.remove();
    					rowsetsTag.addContent(rowset);
    				}
    			}	
    		}
    	}
    	
        Iterator notAvailableQueriesItr = insightRequest.getNotAvailableDataQueries().iterator();
        while (notAvailableQueriesItr.hasNext()){
            DataQueryXml dataQueryXml = (DataQueryXml) notAvailableQueriesItr.next();
            String id = dataQueryXml.getQueryName();
            int errCode;
            
            try{
                // The code is the text after the NOT_AVAILABLE_ prefix, so NOT_AVAILABLE_42 gives
                // 42. Any non-numeric remainder falls back to ERROR_ON_SERVER.
                errCode = Integer.parseInt(id.substring("NOT_AVAILABLE_".length()));
            }catch (NumberFormatException nfe){
                errCode = ErrorCode.ERROR_ON_SERVER;
            }
            ErrorXml errXml = new ErrorXml(errCode, "Not Available", "WARNING", null);
            // Each unavailable query gets a rowset holding only a warning error element, with the
            // query's name as its id.
            Element rowset = new Element("rowset").addContent(errXml.getErrorElement());
            rowset.setAttribute("id", id);
            rowsetsTag.addContent(rowset);            
        }
        
    	return new Document(rootTag);
    }
}
