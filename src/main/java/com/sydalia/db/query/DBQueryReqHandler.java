/*
 * Handles a query request document. It loads the field dictionary and predefined queries for the
 * product folder, parses the requests, runs them through a QueryRequestsProcessor and writes the
 * XML reply to the given stream. It also builds request descriptors from the document and supplies
 * a query-specific error code offset and logger, each read from global parameters once and cached
 * in static fields for all handlers.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.FPDictionary;
import com.sydalia.db.shared.FpRequestDescriptor;
import com.sydalia.db.shared.FpRequestHandler;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.RequestsParser;
import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

public class DBQueryReqHandler extends FpRequestHandler
{
  	public XMLErrorElement executeLogic(Document inpDoc, OutputStream xmlOutputStream) 
  	{
  		XMLErrorElement errorElement = null;
  		PrintStream xmlOutputPrintStream = new PrintStream(xmlOutputStream);
  		// Both loads come before parsing and processing, which use the dictionary and the query
  		// definitions.
  		FPDictionary.getDictionary(productFolder, log);
  		FpQueries.getQueries(productFolder,log);
  
  		RequestsParser requestsParser = new RequestsParser(inpDoc, log);
  		if (isLogFine) {
  			log.fine("requestsParser created");
  		}
  
  		// create a requests processor
  		QueryRequestsProcessor requestsProcessor = 
  			new QueryRequestsProcessor(this, requestsParser);
  		if (isLogFine) {
  			log.fine("requestsProcessor created");
  		}
  		errorElement = requestsProcessor.process();
  		// now put the output
  		if (errorElement == null) {
  			if (isLogFine) {
  				log.fine("requestsProcessor finished processing");
  			}
  			// Post-processing and output happen only when processing reported no error; an error
  			// from putXmlOutput then becomes the return value.
  			requestsProcessor.postProcess();
  			if (isLogFine) {
  				log.fine("requestsProcessor finsihed post processing");
  			}
  			xmlOutputPrintStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
  			errorElement = requestsProcessor.putXmlOutput(xmlOutputPrintStream);
  			if (isLogFine) {
  				log.fine("requestsProcessor XML output prepared");
  			}
  			xmlOutputPrintStream.flush();
  		} 
  		// Runs whether or not an error occurred.
  		requestsProcessor.postReply();
  		if (isLogFine) {
  			log.fine("requestsProcessor finished postReply steps");
  		}
  		return(errorElement);
  	}

	/**
	 * Builds one descriptor per request element from the referral's sphere, entity and method and
	 * the context's time-frame summary level; any exception ends the scan and returns the
	 * descriptors built so far.
	 */
	protected ArrayList getRequestsDescriptors(Document inpDoc) {
	    ArrayList requestsDescriptors = new ArrayList();
	    try
	    {
	    	Element rootElm = inpDoc.getRootElement();
	    	Iterator requestsItr = rootElm.getChildren("request").iterator();
	    	while (requestsItr.hasNext())
	    	{
	    	  Element reqElement = (Element)requestsItr.next();
	    	  Element refElement = reqElement.getChild("referral");
	    	  Element timeFrameElement = reqElement.getChild("context").
	    	  					getChild("time-frame");
	    	  FpRequestDescriptor rd = new FpRequestDescriptor(
	    	      refElement.getChildText("sphere"),
	    	      refElement.getChildText("entity"),
	    	      refElement.getChildText("method"),
	    	      timeFrameElement.getChildText("summary-level"));
	    	  requestsDescriptors.add(rd);
	    	}
	    }
	    catch (Exception e)
	    {
	    }
	    return requestsDescriptors;
	  }

	/**
	 * -1 marks a value not yet computed; after the first call the value is fixed for all
	 * instances.
	 */
	private static int queryErrorCodeOffset = -1;
	public int getErrorCodeOffset() 
	{
		if (queryErrorCodeOffset == -1)
		{
			String queryErrorCodeOffsetStr = GlobalParamsMgr.
					getParams().getParam("pw-query-error-code-offset", "-1");
			// A missing or -1 parameter, or one that is not an integer, falls back to the
			// superclass offset; for example, 200 gives 200.
			if (queryErrorCodeOffsetStr.equals("-1")) 
			{
				queryErrorCodeOffset = super.getErrorCodeOffset();
			}
			else
			{
				try {
					queryErrorCodeOffset = Integer.parseInt(queryErrorCodeOffsetStr);
				}
				catch (Throwable t) {
					log.fine("Invalid value for pw-query-error-code-offset parameter "+queryErrorCodeOffsetStr, t);
					queryErrorCodeOffset = super.getErrorCodeOffset();
				}
			}
		}
		return queryErrorCodeOffset;
	}
	
	/**
	 * Created on the first call from the logger name parameter, then shared by every handler.
	 */
	protected static Logger queryLogger = null;
	public Logger getLogger() {
		if (queryLogger == null)
		{
			String loggerName = GlobalParamsMgr.getParams().getParam("pw-query-logger-name");
			queryLogger = LogService.
				loadLoggerUniqueComponent(loggerName,getProductCode(),"FP",getProductCode());				  	  
		}
		return queryLogger;
		
	}
}
