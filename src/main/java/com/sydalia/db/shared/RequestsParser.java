package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Represents a parsed FP data request XML file, which is the content of the
 * request input file. The root element has "request" children, each parsed
 * into a RequestParser.
 */
public final class RequestsParser {

	/**
	 * Empty set is used for elements without mandatory child elements or
	 * attributes.
	 */
	protected static final Set emptySet = new HashSet();

	// List of mandatory tags in the root element
	private static final Set rootMandatoryElementsTags = emptySet;

	// List of mandatory attributes in the root element
	private static final Set rootMandatoryAttributesTags = emptySet;

	// List of mandatory attributes in the user element
	private static final Set userMandatoryAttributesTags = new HashSet(Arrays
			.asList(new String[] { "id" }));

	// List of mandatory attributes in the tuner element
	private static final Set tunerMandatoryAttributesTags = new HashSet(Arrays
			.asList(new String[] { "instance", "number-of-requests" }));

	// The values of the root element and of the user and tuner elements
	private final String rootName;
	/**
	 * None of these fields is null on success. A missing user or tuner element gives "", and
	 * rootName can be null if the root has no name attribute.
	 */
	private final String userId;
	private final String tunerInstance;
	private final String tunerNumOfRequests;

	// The hash table of the request IDs as keys, each entry is a parsed request
	// object
	private final Hashtable requestsTable = new Hashtable();

	// boolean indicator indicating a successful parsing
	@SuppressWarnings("unused")
	private boolean parsingSuccess = false;
	
	/**
	 * The document reference is kept, not copied, so later changes through getRequestsDoc are
	 * visible here.
	 */
	private Document m_requestsDoc = null;

	/**
	 * Parses the input XML file and creates a hash table of the requests
	 */
	public RequestsParser(Document xmlInputDoc, Logger log) {
		log.finer("Starting requests package parsing");
		m_requestsDoc = xmlInputDoc;
		// Check the root element name and validate its attributes and its
		// elements
		Element rootElement = XMLUtils.checkRootElement(xmlInputDoc, "root");
		XMLUtils.validateAttributes(rootMandatoryAttributesTags, rootElement
				.getAttributes());
		rootName = rootElement.getAttributeValue("name");
		// Only the "user" children are validated, and against the empty mandatory set.
		XMLUtils.validateElements(rootMandatoryElementsTags, rootElement.getChildren("user"));

		Element userElement = rootElement.getChild("user");
		if (userElement != null) {
			XMLUtils.validateAttributes(userMandatoryAttributesTags, userElement
					.getAttributes());
			userId = userElement.getAttributeValue("id");
		} else
			userId = "";

		Element tunerElement = rootElement.getChild("tuner");
		if (tunerElement != null) {
			XMLUtils.validateAttributes(tunerMandatoryAttributesTags,
					tunerElement.getAttributes());
			tunerInstance = tunerElement.getAttributeValue("instance");
			tunerNumOfRequests = tunerElement
					.getAttributeValue("number-of-requests");
		} else {
			tunerInstance = "";
			tunerNumOfRequests = "";
		}

		// Get a list of all the request elements
		Iterator childItr = rootElement.getChildren("request").iterator();

		// Parse all the children (=request elements) and insert in a hashtable
		// using the requestId as key.
		while (childItr.hasNext()) {
			Element requestElement = (Element) childItr.next();

			// A RequestParser that rejects its element throws, and that exception aborts parsing
			// of the whole file.
			RequestParser newRequest = new RequestParser(requestElement, log);

			String requestId = newRequest.getRequestId();
			log.finer("requestId=" + requestId);
			// a duplicate requestId is an error
			if (requestsTable.containsKey(requestId)) {
				// The first duplicate requestId stops parsing, so no partial table is ever
				// returned from a constructor that completes.
				throw new IllegalArgumentException(
						"Request Parser - Duplicate requestId " + requestId);
			}

			// Put the parsed request object into the hashtable
			// using the unique requestID as the key.
			requestsTable.put(requestId, newRequest);
		}

		log.finer("Requests package parsing OK");
		// This is reached only if every request parsed without throwing.
		parsingSuccess = true;
	}

	/**
	 * gets the root name
	 */
	public String getRootName() {
		return rootName;
	}

	/**
	 * gets the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * gets the tuner instance name
	 */
	public String getTunerInstance() {
		return tunerInstance;
	}

	/**
	 * gets the number of requests in the tuner instance
	 */
	public String getTunerNumOfRequests() {
		return tunerNumOfRequests;
	}

	/**
	 * gets the hash table of the individual requests
	 */
	public Hashtable getRequestsTable() {
		// The live table is returned, so callers share it with this parser.
		return requestsTable;
	}
	
	public Document getRequestsDoc(){
	  return m_requestsDoc;
	}

} // Class requestsParser - end
