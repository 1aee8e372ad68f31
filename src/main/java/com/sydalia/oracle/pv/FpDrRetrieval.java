/*
 * Runs detail-retrieval requests on a thread of their own. main stores the arguments in the
 * inherited static threadArgs and starts an instance inside a LogThreadGroupExtension group, built
 * with the OR_DR_ACTIVITY name. executeLogic writes the XML declaration, wraps the input in a
 * RequestsParser and a DrRequestsProcessor, then calls process, postProcess and putXmlOutput in
 * that order, so output is written only after all requests are handled. getRequestsDescriptors
 * reads referral and time-frame data of each request into FpRequestDescriptor objects.
 */
package com.sydalia.oracle.pv;

import com.sydalia.db.shared.FpRequestDescriptor;
import com.sydalia.db.shared.RequestsParser;
import com.sydalia.oracle.fp.FpRequestHandler;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Threaded implementation of Detail Retrieval manager
 */
public final class FpDrRetrieval extends FpRequestHandler {

	//--------------------------------------------------------------------------------------
	private static String OR_DR_ACTIVITY = "or-activity";
	
	//--------------------------------------------------------------------------------------
	/**
	 * 	Starts the handler in its own thread group
	 */
	public static void
	main(String [] args) throws Exception {
		// threadArgs is assigned before the thread starts, so it is in place by the time the new
		// handler begins running.
		threadArgs = args;
		ThreadGroup pssThreadGroup = new LogThreadGroupExtension("oracle.focal");
		new Thread(pssThreadGroup, new FpDrRetrieval()).start();
	}

	//--------------------------------------------------------------------------------------
	/**
	 * 	Constructor
	 */
	public FpDrRetrieval() {
		super(OR_DR_ACTIVITY);
	}

	//--------------------------------------------------------------------------------------
	/**
	 * 	Actual logic of request execution
	 * 
	 *  @param inpDoc			The input request document
	 *  @param xmlOutputStream	The output stream for the response XML
	 */
	protected void
	executeLogic(Document inpDoc, OutputStream xmlOutputStream) {
        PrintStream xmlOutputPrintStream =
            new PrintStream (xmlOutputStream);
        // Printed before any parsing, so the declaration precedes the rowsets element that
        // putXmlOutput writes.
        xmlOutputPrintStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		RequestsParser requestsParser =
			new RequestsParser (inpDoc, PssOracleFpLoggers.guiLogger);
		if (PssOracleFpLoggers.guiLogFine)
            PssOracleFpLoggers.guiLogger.fine("requestsParser created");
		
		DrRequestsProcessor requestsProcessor =
			new DrRequestsProcessor(requestsParser);
		if (PssOracleFpLoggers.guiLogFine)
            PssOracleFpLoggers.guiLogger.fine("requestsProcessor created");
		
		requestsProcessor.process();
		if (PssOracleFpLoggers.guiLogFine)
            PssOracleFpLoggers.guiLogger.fine("requestsProcessor finished processing");
		
		// postProcess walks the same per-request processors that process used, so it has to come
		// after process and before the output step.
		requestsProcessor.postProcess();
        if (PssOracleFpLoggers.guiLogFine)
            PssOracleFpLoggers.guiLogger.fine("requestsProcessor finsihed post processing");
        
        requestsProcessor.putXmlOutput(xmlOutputPrintStream);
        if (PssOracleFpLoggers.guiLogFine)
            PssOracleFpLoggers.guiLogger.fine("requestsProcessor XML output prepared");
	}
	
	
	/**
	 * Extracts a request descriptor for each request element of the
	 * request document.
	 */
	
	protected ArrayList getRequestsDescriptors(Document inpDoc) {	
		
		ArrayList requestsDescriptors = new ArrayList();
		try {
			Element rootElm = inpDoc.getRootElement();
			
			// A request without a referral or context child makes getChild return null and the
			// next call throw; the catch sits outside the loop, so extraction stops there and the
			// descriptors added so far are returned.
			for (Iterator requestsItr = rootElm.getChildren("request").iterator() ; requestsItr.hasNext() ; ) {
				
				Element reqElement = (Element) requestsItr.next();
				
				Element refElement = reqElement.getChild("referral");
				Element timeFrameElement = reqElement.getChild("context").getChild("time-frame");
				
				// getChildText gives null for a missing child, so a descriptor can hold null
				// fields without any exception.
				FpRequestDescriptor rd =
						new FpRequestDescriptor(
								refElement.getChildText("sphere"), 
								refElement.getChildText("entity"),
								refElement.getChildText("method"),
								timeFrameElement.getChildText("summary-level"));
				requestsDescriptors.add(rd);
				
			}
		} catch (Exception e) {
			//ignore
		}
		
		return requestsDescriptors;
	}

}
