package com.sydalia.oracle.fp;

import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.RequestsParser;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.XmlErrorElement;
import com.sydalia.oracle.shared.XmlUtilities;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Builds one InsightRequestProcessor per request id and writes all of their rowsets inside one
 * rowsets element.
 */
final class InsightRequestsProcessor {
	// the request processors, by request id
	private final Hashtable     allRequests	=new Hashtable();
	// the request parser
	private final RequestsParser requestsParser;
	// output
	private final PrintStream xmlOutputPrintStream;
	// the document structure that holds the result
	private Document resultDoc = null;
	private Element errorElement     =
		XmlErrorElement.getErrorElement(0, "No Error");
	private boolean errorDetected = false;

	public InsightRequestsProcessor(RequestsParser newRequest
							   ,PrintStream         xmlOutputPrintStream) {
		requestsParser                      = newRequest;
		this.xmlOutputPrintStream        = xmlOutputPrintStream;
		// find all requests
		Hashtable requestsTable=newRequest.getRequestsTable();
		// Hashtable key order is unspecified, so the order of the rowsets in the output is not
		// tied to the request order.
		ArrayList requestIdsList =new ArrayList(requestsTable.keySet());
		for (int i = 0 ;i < requestIdsList.size() ; i++)
		{
			// This local variable hides the field of the same name; it holds the parser of a
			// single request.
			RequestParser requestsParser=(RequestParser)requestsTable.get(requestIdsList.get(i));
			InsightRequestProcessor requestProcessor=new InsightRequestProcessor(requestsParser,xmlOutputPrintStream);
			allRequests.put(requestIdsList.get(i),requestProcessor);
		}

	}

	
	/**
	 * Return the parser object that is the structure for the oracle
	 * request from the client side.
	 * 
	 * @return The parser object.
	 */
	public RequestsParser getRequest() {
		return requestsParser;
	}

	/**
	 * Is there any errors in this object
	 * @return true if there are errors
	 */
	public boolean getErrorDetected() {
		return errorDetected;
	}

	/**
	 * 
	 * @return Iterator on all the requests that submitted in this request
	 */
	public Iterator GetAllRequests()
	{
		return allRequests.values().iterator();
	}

	/**
	 * loop over the requests and process each request
	 */
	public void process() {
		ArrayList requestsList =new ArrayList(allRequests.values());
		// Opened here and closed only by putXmlOutput, which must therefore be called after
		// process.
		XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream, "rowsets");
		for (int i = 0 ;i < requestsList.size() ; i++)
		{
			InsightRequestProcessor requestProcessor=(InsightRequestProcessor)requestsList.get(i);
			requestProcessor.process();
			// Each request closes its own rowset right after processing, so the output nests
			// rowset elements inside rowsets.
			requestProcessor.putErrorXmlElement();
		}
	}

	/**
	 * Run post processing on each request.
	 */
	public void postProcess() {
		PssOracleFpLoggers.mainLogger.fine("Post processing returned document");

		ArrayList requestsList =new ArrayList(allRequests.values());
		for (int i = 0 ;i < requestsList.size() ; i++)
		{
			InsightRequestProcessor requestProcessor=(InsightRequestProcessor)requestsList.get(i);
			requestProcessor.postProcess();
		}
	}
	
	public void putXmlOutput() {
		// terminate XML output
		XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream, errorElement);
		XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream, "rowsets");
	}

}
