package com.sydalia.oracle.pv;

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
 * Process requests (parser output) into the appropriate response document
 */
final class DrRequestsProcessor {

	//--------------------------------------------------------------------------------------
	/**
	 * 	A Hashtable of all requests processors, indexed by request id
	 */
	private final Hashtable allRequests = new Hashtable();
	/**
	 *	The requests parser from which to get the requests data
	 */
    private final RequestsParser requestsParser;
    /**
     * 	The XML output document
     */
	private Document resultDoc = null;
	/**
	 * 	The error element written at the end of the output
	 */
	private Element errorElement = XmlErrorElement.getErrorElement (0, "No Error");
	/**
	 * 	When error is detected -- set this flag
	 */
	private boolean errorDetected = false;
	
	//--------------------------------------------------------------------------------------
	/**
	 * 	Constructor
	 * 
	 * 	@param newRequest	The new request parser from which to get data
	 */
    public
    DrRequestsProcessor (RequestsParser newRequest)
    {
        // The constructor wraps each parsed request in its own DrRequestProcessor. Processing,
        // post processing and output all work on these wrappers, never on the parser directly.
        super();
        requestsParser = newRequest;
        
        //	Now form a new hashtable of all the requests
        Hashtable requestsTable = requestsParser.getRequestsTable();
        // The keys are copied into a list first, so the loop walks a fixed snapshot of the request
        // ids.
        ArrayList requestIdsList = new ArrayList(requestsTable.keySet());
        for (int i = 0; i < requestIdsList.size(); i++) {
        	// This local variable shadows the requestsParser field. Inside the loop the name means
        	// the single RequestParser stored under the current id, not the whole parser.
        	RequestParser requestsParser = (RequestParser)requestsTable.get(requestIdsList.get(i));
        	DrRequestProcessor requestProcessor =
        		new DrRequestProcessor (requestsParser);
        	// The wrapper is stored under the same key the parser used, so each request id maps to
        	// exactly one processor.
        	allRequests.put(requestIdsList.get(i), requestProcessor); 	
        }
    }

    //--------------------------------------------------------------------------------------
    /**
     * 	Accessor method
     * 
     *  @return	The requests parser from which to get the data
     */
    public RequestsParser getRequest()
    {
        return requestsParser;
    }
    
    /**
     *	Returns error detection flag 
     */
    public boolean getErrorDetected() {
    	return errorDetected;
    } 
    
    /**
     * 	Cycles through full request processors hashtable
     */
	public Iterator
	GetAllRequests() {
		// Iteration order follows the Hashtable and is not tied to the order of the requests in
		// the input document.
		return allRequests.values().iterator();
	}

	//--------------------------------------------------------------------------------------
    /**
     * 	Main processing method
     */
	public void
	process() {
        // A snapshot of the values is taken, so each processor runs once even if the table changes
        // while it runs. An empty table does nothing.
        ArrayList requestsList = new ArrayList(allRequests.values());
        for (int i = 0; i < requestsList.size(); i++) {
            DrRequestProcessor requestProcessor =
            	(DrRequestProcessor)requestsList.get(i);
            requestProcessor.process();
        }
	}

    /**
     * 	Post processing method
     */
	public void
	postProcess() {
		// Call this only after process(). Each request's post processing runs on the results of
		// its own processing.
		PssOracleFpLoggers.guiLogger.fine("Post processing returned document");
        ArrayList requestsList = new ArrayList(allRequests.values());
        for (int i = 0; i < requestsList.size(); i++) {
            DrRequestProcessor requestProcessor =
            	(DrRequestProcessor)requestsList.get(i);
            requestProcessor.postProcess();
        }
	}
	
	//--------------------------------------------------------------------------------------
    /**
     * 	Puts XML output to given PrintStream
     * 
     * 	@param xmlOutputPrintStream	The print stream to use for output
     */
    public void
    putXmlOutput(PrintStream xmlOutputPrintStream) {
    	// The output always has one "rowsets" wrapper. Request output goes inside it only when
    	// errorDetected is false, and the error element is always written last.
    	XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream, "rowsets");
        if (errorDetected == false) {
        	ArrayList requestsList = new ArrayList(allRequests.values());
        	for (int i = 0; i < requestsList.size(); i++) {
        		DrRequestProcessor requestProcessor =
        			(DrRequestProcessor)requestsList.get(i);
        		requestProcessor.putXmlOutput(xmlOutputPrintStream);
        	}
        }
    	// When no error is set, this writes the default code 0 "No Error" element, so the client
    	// always gets an error status.
    	XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream, errorElement);
        XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream, "rowsets");
    }
}
