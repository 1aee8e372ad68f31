/*
 * Handles one data-retrieval request. It wraps the input document in a RequestsParser and runs a
 * DrRequestsProcessor through process, postProcess and putXmlOutput. The result goes out as a
 * UTF-8 XML declaration followed by the reply's root element.
 */
package com.sydalia.db2.pv;

import com.sydalia.db.shared.FpRequestHandler;
import com.sydalia.db.shared.RequestsParser;
import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.db2.shared.FpLoggers;
import com.sydalia.shared.util.logger.Logger;

import java.io.OutputStream;
import java.io.PrintStream;

import org.jdom.Document;

public class FpDataRetrieval extends FpRequestHandler
{
	public XMLErrorElement executeLogic (Document inpDoc, OutputStream xmlOutputStream)
	{
		XMLErrorElement errorElement = null;		
		PrintStream xmlOutputPrintStream = new PrintStream (xmlOutputStream);
		
		RequestsParser requestsParser = new RequestsParser (inpDoc, log);
		if (isLogFine)	log.fine ("requestsParser created");
		
		DrRequestsProcessor requestsProcessor = new DrRequestsProcessor (requestsParser, log);
		if (isLogFine)	log.fine ("requestsProcessor created");
		
		errorElement = requestsProcessor.process ();
		// Output is written only when process reports no error. DrRequestsProcessor.process throws
		// on failure, and such an exception also skips postReply.
		if (errorElement == null)
		{
			if (isLogFine)	log.fine ("requestsProcessor finished processing");
	
			requestsProcessor.postProcess ();
			if (isLogFine)	log.fine ("requestsProcessor finsihed post processing");
			
			xmlOutputPrintStream.println ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			errorElement = requestsProcessor.putXmlOutput (xmlOutputPrintStream);
			if (isLogFine)	log.fine ("requestsProcessor XML output prepared");
			
			xmlOutputPrintStream.flush ();
		}

		// postReply runs whether or not an error element was returned.
		requestsProcessor.postReply ();
		if (isLogFine)	log.fine ("requestsProcessor finished postReply steps");
	
		return errorElement;
	}

	public Logger getLogger ()
	{
		// Falls back to the shared main focal-point logger when no logger has been set.
		if (log == null)
			return FpLoggers.mainLogger;
		
		return log;
	}
}
