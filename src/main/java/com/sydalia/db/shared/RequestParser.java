/*
 * Parses one request element into its id, its referral, context and display sections, and the list
 * of requested column keys. Each constructor stores the element and id and then calls parse. parse
 * checks the required children, builds the three section parsers in turn and collects the column
 * keys, rejecting duplicates. The tuner element is read only on demand: the first call to
 * getInstanceSid or getInstanceHost splits its instance attribute and caches both parts. A failing
 * step throws out of the constructor, so parsingSuccess becomes true only after every step has
 * passed.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Validates and parses and hold a <request> element.
 *
 */
public final class RequestParser {
	
	/**
	 * Only the constructor without an explicit id checks these attributes.
	 */
	private static final Set requestMandatoryAttributesTags;   
	
	private static final Set requestMandatoryElementTags;   
	
    private static final Set columnMandatoryAttributesTags;      
    
    private String requestId;     
    private Element requestElement;    
    private RequestReferralParser requestReferralParser;
    private RequestContextParser requestContextParser;
    private RequestDisplayParser requestDisplayParser;
    private final ArrayList columnsList = new ArrayList();
	private boolean parsingSuccess = false;
	/**
	 * Both stay null until parseInstance succeeds, which sets them together.
	 */
	private String instanceSID = null;
	private String instanceHost = null;

	private Logger log;
	
	/**
	 * A constructor getting the request id explicitly
	 *
	 */
	public RequestParser(String requestId, Element requestElement,Logger log){

		this.log = log;
		this.requestElement = requestElement;
		// The given id is used as-is; the element's own id attribute is neither checked nor read
		// on this path.
		this.requestId = requestId;
		parse();	
	}

	/**
	 * A constructor reading the request id from the "id" attribute of the element
	 *
	 */
	
	public RequestParser(Element requestElement,Logger log) {
	    
		this.log = log;
		this.requestElement = requestElement;
		XMLUtils.validateAttributes(requestMandatoryAttributesTags, requestElement.getAttributes());
		// The id attribute is validated just above, so it is read only after that check passes.
		this.requestId = requestElement.getAttributeValue("id");
		parse();
	}
	
	public void parse() {

		log.fine("Starting request parsing");
		XMLUtils.validateElements(requestMandatoryElementTags, requestElement.getChildren());
		
		// Locate relevant child elements
		
    	Element categoryElement = requestElement.getChild("referral");
		Element contextElement = requestElement.getChild("context");
	    Element displayElement = requestElement.getChild("display");
	    Element columnsElement = requestElement.getChild("columns");
		
	    // The section parsers are built in this order and each throws on bad input, so an invalid
	    // referral stops parsing before context and display are read.
	    requestReferralParser = new RequestReferralParser(categoryElement, log);
	    // Context parsing also receives the whole request element, not only its context child.
	    requestContextParser = new RequestContextParser(contextElement,requestElement,log);
	    requestDisplayParser = new RequestDisplayParser(displayElement,log);

	    // Column keys keep their document order in columnsList.
	    Iterator colItr = columnsElement.getChildren("column").iterator();
			
		while (colItr.hasNext()) {
				
			Element colElement = (Element) colItr.next();
			XMLUtils.validateAttributes(columnMandatoryAttributesTags, colElement.getAttributes());
			String colName = colElement.getAttributeValue("key");					
			log.finer("Reading column " + colName);
			// String equality is exact, so keys that differ only in case are both accepted;
			// calling parse a second time finds every key already listed and throws.
			if(columnsList.contains(colName)) 
    			throw new IllegalArgumentException("Request Parser - Duplicate column key " + colName);
			
			columnsList.add(colName);
		}

	    parsingSuccess = true;
	}
      
	public String getRequestId() {
		return requestId;
	}
    
	public RequestReferralParser getReferral() {
		return requestReferralParser;
	}
    
	public RequestContextParser getContext() {
		return requestContextParser;
	}  
	
	public RequestDisplayParser getDisplay() {
		return requestDisplayParser;
	}
    
	public ArrayList getColumnsList(){
	   return columnsList;	    
	}
    
	/**
	 * Renders the whole stored request element, not only the parts parsed above.
	 */
	public String getRequestDocString(){
		return XMLUtils.getFormattedElementString(requestElement);	
	}
    
	public Element getTuneParameters(){
		return requestElement.getChild("tuner");
	}	

	public String getInstanceSid(){
		// Null doubles as the not-yet-parsed marker; a failure throws before either field is set,
		// so the next call tries again.
		if(instanceSID== null) {
			parseInstance();
		}
		return instanceSID;
	}

	public String getInstanceHost(){
		if(instanceHost== null) {
			parseInstance();
		}
		return instanceHost;
	}

	public Element getRequestElement() {
	  return requestElement;	
	}
	
	private void parseInstance() {
		Element tunerElement = requestElement.getChild("tuner"); 
		if(tunerElement == null) 
			throw new IllegalArgumentException("Request Parser - invalid request, tuner element is required");
					
		String tunerInstance = tunerElement.getAttributeValue("instance");
		if(tunerInstance == null) 
			throw new IllegalArgumentException("Request Parser - invalid request, instance attribute in tuner element is required");
					
		// Both ( and ) act as delimiters and empty tokens are dropped, so orcl(server7) gives orcl
		// as sid and server7 as host; exactly two parts are required.
		StringTokenizer instanceTokens = new StringTokenizer(tunerInstance, "()");
		if(instanceTokens.countTokens() != 2)
			throw new IllegalArgumentException("Request Parser - Invalid instanceName " + tunerInstance);
			
		log.fine("Getting host and sid");

		instanceSID = instanceTokens.nextToken();
		instanceHost = instanceTokens.nextToken();	
					
		log.fine("Tuner instance host = " + instanceHost + " sid = " + instanceSID);
	}

	/**
	 * Gives code working with this request the same logger that was passed in.
	 */
	public Logger log() {
		return  log;
	}

	static {
		requestMandatoryAttributesTags = new HashSet(Arrays.asList(new String[] {"id"}));
		// The four children parse reads without null checks.
		requestMandatoryElementTags  = new HashSet(Arrays.asList(new String[] {"referral", "context", "display", "columns"}));
		columnMandatoryAttributesTags = new HashSet(Arrays.asList(new String[] {"key"}));		
	}

}
