package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Logger;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Abstract class representing a set of certain Requests to process in form
 * RequestsParser with all parsed data of all requests in collection of
 * RequestParser elements and with document itself preserved by parser as field.
 * Each RequestParser element is processed by a RequestProcessor created by the
 * implementation. Note this class is not derived from RequestProcessor as it
 * contains a collection of requestProcessors.
 */
public abstract class RequestsProcessor {

	/***************************************************************************
	 * Collection of RequestProcessors
	 */
	private Hashtable<String, RequestProcessor> m_requests = new Hashtable<String, RequestProcessor>();

	/***************************************************************************
	 * The RequestsParser instance with parsed document of request
	 */
	protected RequestsParser m_requestsParser = null;

	/**
	 * Flag indicating an error
	 */
	protected boolean m_wasErrorDetected = false;

	/**
	 * The error element with element "error" describing error, default is
	 * no_error
	 */
	protected Element m_errorElement = XMLErrorElement.NO_ERROR.toElement();

	protected Logger m_logger = null;

	/***************************************************************************
	 * Constructor
	 */
	public RequestsProcessor(RequestsParser requests, Logger log) {
		// The logger and parser are assigned before the loop because subclasses may use them in
		// getNewRequestProcessor.
		m_logger = log;
		m_requestsParser = requests;
		Hashtable requestsTable = requests.getRequestsTable();

		// The keys are copied out first. Hashtable key order is unspecified, so processors are
		// created in no defined order.
		ArrayList requestIdsList = new ArrayList(requestsTable.keySet());

		for (int i = 0; i < requestIdsList.size(); i++) {
			RequestParser requestsParser = (RequestParser) requestsTable
					.get(requestIdsList.get(i));
			// This abstract method is called from the constructor, before subclass field
			// initializers have run. Implementations must not depend on their own instance fields.
			RequestProcessor requestProcessor = getNewRequestProcessor(requestsParser);
			m_requests.put((String) requestIdsList.get(i), requestProcessor);
		}
	}

	/**
	 * Returns all RequestProcessors for further processing - normally for the
	 * process() method
	 */
	public Iterator<RequestProcessor> getAllRequests() {
		// Iteration order follows the Hashtable, not the order of requests in the input document.
		return m_requests.values().iterator();
	}

	/**
	 * Create specific RequestProcessor for implementation
	 */
	protected abstract RequestProcessor getNewRequestProcessor(
			RequestParser requestParser);

	/**
	 * Process the interaction with RequestProcessors. Derived class must
	 * ensure order of methods processing of requests and document output gen.
	 */
	public abstract XMLErrorElement process();

	/**
	 * Check the data and prepare it for XML gen.
	 */
	public abstract void postProcess();

	/**
	 * Generate output xml document to stream or to other customized
	 * output/postprocessing action.
	 */

	public abstract XMLErrorElement putXmlOutput(PrintStream xmlOut);

	/**
	 * Post any completion of process information. Does nothing by default.
	 */
	public void postReply() {
	}

	/**
	 * Has any error occurred during processing
	 */
	public boolean wasErrorDetected() {
		// The base class never sets this flag. Only subclasses do.
		return m_wasErrorDetected;
	}

	/**
	 * Gets the parsed document of RequestsParser kept in this class
	 */
	public RequestsParser getRequestsParser() {
		return m_requestsParser;
	}

	/**
	 * Gets the error element describing error if there was one.
	 */
	public Element getErrorElement() {
		return m_errorElement;
	}

}
