package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointConfig;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.sap.FocalPoint.TimeLogger;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Level;

import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Server entry point: parse, dictionary, execute, formatters, then build the response, each step
 * timed when performance logging is on.
 */
public class RequestsHandler implements ServerClassInterface
{
	/////////////////////////////////////////////////////////////////////////
	///	Handles a request.
	///	
	///	Reads the request XML from the given data object, and puts the
	///	response XML for the queries back into it.
	/////////////////////////////////////////////////////////////////////////
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		// performance vars
		int id1 = 0;
		// id1 times the whole request, and id2 is reused for each stage.
		int id2 = 0;
		StringBuffer performanceStr = new StringBuffer();
		
		Document in = null; // equal to the request. it is taken outside the try block for a proper log dump, if such thing is required.
		
		// if the configs specifies that we need to record times......
		if(FocalPointConfig.getConfig().logPerformance())
		{
			//...we start recording time. We will eventually get a string representation of the entire flow in the I3 Central Component
			id1 = TimeLogger.start();
		}

		try
		{
			ISLogger.writeLogStart();

			in = data.getXml();

			// We will write the incoming XML to the log in the FINE level to allow the user an easier debugging.
			ISLogger.writeLogXML(Level.FINE, in,"The request recieved:", false);
			
			// if the configs specifies that we need to record times......
			if(FocalPointConfig.getConfig().logPerformance()){
				// We will record the ID attribute from the request.
				// This allows as to know which request the response was queried.
				String reqId = in.getRootElement().getChild("request").getAttributeValue("id");
				performanceStr.append("Request excepted. Name1 = " + reqId + "\n");
				performanceStr.append("-------------------------------------------------------------------\n");
				id2 = TimeLogger.start();
			}

			// Generate the general request info from the request.
			ReqInfo Request = buildRequestInfo(in);
			// Request is dereferenced before the null check below; in the shown code
			// buildRequestInfo never returns null.
			Request.m_performanceStr = performanceStr;
			// if the configs specifies that we need to record times......
			if(FocalPointConfig.getConfig().logPerformance()){
				TimeLogger.end(id2, "Parser     : ", performanceStr);
			}

			if(Request != null)
			{
			
				// Dump the current request info for log level FINER.
				ISLogger.writeObjectToLog(Level.FINER, Request, "The request after the parse step:");

				// translate physical names to logical names using the Dictionary.
				// if the configs specifies that we need to record times......
				if(FocalPointConfig.getConfig().logPerformance()){
					id2 = TimeLogger.start();
				}
				performDictionaryProcessing(Request);
				// if the configs specifies that we need to record times......
				if(FocalPointConfig.getConfig().logPerformance()){
					TimeLogger.end(id2, "Dictionary : ", performanceStr);
				}
	
				// Dump the current request info for log level FINER.
				ISLogger.writeObjectToLog(Level.FINER, Request, "The request after the dictionary step:");
	
				// Execute the query for each of the query groups in the request info.
				// if the configs specifies that we need to record times......
				if(FocalPointConfig.getConfig().logPerformance()){
					id2 = TimeLogger.start();
				}
				executeRequest(Request);
				// if the configs specifies that we need to record times......
				if(FocalPointConfig.getConfig().logPerformance()){
					TimeLogger.end(id2, "Executer   : ", performanceStr);
				}
	
				// Dump the current request info for log level FINER.
				ISLogger.writeObjectToLog(Level.FINER, Request, "The request after the data source step:");
	
				// Execute the various post process formatters to the query result
				// if the configs specifies that we need to record times......
				if(FocalPointConfig.getConfig().logPerformance()){
					id2 = TimeLogger.start();
				}
				executeFormatters(Request);
				// if the configs specifies that we need to record times......
				if(FocalPointConfig.getConfig().logPerformance()){
					TimeLogger.end(id2, "Formatters : ", performanceStr);
				}
	
				// build a final response to send to the client.
				Document Response = buildFinalResponse(Request);
	
				// log the final response
				ISLogger.writeLogXML(Level.FINER, Response, "The final response returned:", true);
	
				data.putXml(Response);
			}
			ISLogger.writeLogEnd();
		}
		catch(Exception e)
		{
			// The error is logged and then rethrown, so no response XML is put into data.
			ISLogger.writeLogString(Level.SEVERE, "Severe error has occured when handling the request. An empty response will be returned. See the trace file for the request caused the error. ");
			if(in != null)
				ISLogger.writeLogXML(Level.CONFIG, in, "The request caused the error:", false);
			// On this path the performance summary below is never written or cleared.
			throw e;
		}
		// if the configs specifies that we need to record total time......
		if(FocalPointConfig.getConfig().logPerformance()){
			TimeLogger.end(id1, "Total      : ", performanceStr);
			performanceStr.append("\n\n");
			TimeLogger.writeString(performanceStr.toString());
			TimeLogger.clear();
		}
	}

	/////////////////////////////////////////////////////////////////////////
	/// builds the request info from the request XML using the RequestInfoGenerator
	/////////////////////////////////////////////////////////////////////////
	public ReqInfo buildRequestInfo(Document ReqXML) throws FocalPointException
	{
		RequestInfoGenerator Generator = new RequestInfoGenerator();
		Element e = ReqXML.getRootElement();
		return Generator.buildRequestInfo(e);
	}

	/////////////////////////////////////////////////////////////////////////
	/// do a dicitionary translation of the request.
	/////////////////////////////////////////////////////////////////////////
	public void performDictionaryProcessing(ReqInfo Request) throws FocalPointException
	{
		TranslationManager T = new TranslationManager();
		T.processRequest(Request);
	}

	/////////////////////////////////////////////////////////////////////////
	/// execute Request on all query groups.
	/////////////////////////////////////////////////////////////////////////
	public void executeRequest(ReqInfo Request)
	{
		new RequestExecuter().executeRequest(Request);
	}

	/////////////////////////////////////////////////////////////////////////
	/// execute all post all formatters
	/////////////////////////////////////////////////////////////////////////
	public void executeFormatters(ReqInfo Request) throws FocalPointException
	{
		FormattersManager.executeFormatters(Request);
	}

	/////////////////////////////////////////////////////////////////////////
	/// build the xml tree the contain the response to be sent.
	/////////////////////////////////////////////////////////////////////////
	public Document buildFinalResponse(ReqInfo Request) throws Exception
	{
		Document Response = null;
		Iterator iter = Request.GetAllQueries();
		// collect the result sets of all queries
		Element Responses = new Element("rowsets");
		while(iter.hasNext()){
			QueryInfo Query = (QueryInfo)iter.next();
			Element Ans = Query.getResultSet();
			// Detaching is required because a JDOM element with a parent cannot be added to the
			// new "rowsets" element.
			Ans.detach();
			// if the configs specifies that we need to record times......
			if(FocalPointConfig.getConfig().logPerformance()){
				Request.m_performanceStr.append("# Rows     : " + String.valueOf(Ans.getChildren("row").size()) + "\n");
			}
			Responses.addContent(Ans);
		}
		Response = new Document(Responses);
		return Response;
	}

}
