/*
 * Sends the whole requests document to a remote service through ClientRequestor and keeps the XML
 * that comes back. It then rewrites the program elements in that XML as decoded names and writes
 * out its root element. The message code depends on the instance's DB2 bitness. The instance name
 * and host both come from the tuner instance string, split on parentheses. process must succeed
 * before postProcess or putXmlOutput is called, because both read m_returnedXml, which stays null
 * until the reply has been parsed.
 */
package com.sydalia.db2.pv;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.RequestProcessor;
import com.sydalia.db.shared.RequestsParser;
import com.sydalia.db.shared.RequestsProcessor;
import com.sydalia.db.shared.StatsBreakdown;
import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.db.shared.XMLUtils;
import com.sydalia.db2.shared.Constants;
import com.sydalia.db2.shared.Db2CodePageConverter;
import com.sydalia.db2.shared.InspectTags;
import com.sydalia.db2.shared.Utils;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class DrRequestsProcessor extends RequestsProcessor
{
	/**
	 * Sent for 32-bit DB2; the 64-bit code below is the default for every other value.
	 */
	private static final String UD_DATA_RET_MSG_CODE = "ud-rt-pv";
	private static final String UD_DATA_RET_64_MSG_CODE = "ud-rt-pv-64";
	private static final String PROGRAM = "program"; 
	private static final String PROGRAM_NAME = "program-name";
	private static final String CODE_PAGE = "codepage";
	
	/**
	 * Holds the parsed reply; it stays null if process fails before parsing.
	 */
	private Document m_returnedXml = null;
	
	public DrRequestsProcessor (RequestsParser requests, Logger log)
	{
		super (requests, log);
	}
	
	protected RequestProcessor getNewRequestProcessor (RequestParser requestParser)
	{
		return new DrRequestProcessor (requestParser, m_logger);
	}
	
	public XMLErrorElement process ()
	{
		String hostName = getHostName();		
		String instanceName = getInstanceName();
		m_logger.fine ("Processing: instance=" + instanceName + "; host=" + hostName);

		// Get db2-bits to  decide between two different MSG_CODE
		try
		{
			// Addresses the service on the instance's host; for example, host "h1" gives
			// "/server_n_code/h1/IN".
			String alias = "/server_n_code/" + hostName + "/IN";

			// Get db2-bits
			GlobalParams gp = GlobalParamsMgr.getParams (hostName,instanceName);
			String db2Bits = gp.getParam (Constants.DB2_BITS_PARAM);	
			// Only "32" switches away from the 64-bit code. A value other than "32" or "64" is
			// logged as severe and the 64-bit code is used. A null value throws here and reaches
			// the catch below.
			String msgCode =  UD_DATA_RET_64_MSG_CODE;
			if(db2Bits.equals("32"))
			{
				msgCode = UD_DATA_RET_MSG_CODE;
			}
			else if (db2Bits.equals("64"))
			{
				/** Keep the default */
			}
			else
			{
				m_logger.severe (Constants.ILLEGAL_PARM_VALUE_MSG, null, new Object[] { Constants.DB2_BITS_PARAM, db2Bits });
			}			

			m_logger.fine ("Sending message: " + msgCode);	
			ClientRequestor dataRetRequestor = new ClientRequestor (msgCode, alias);
			ClientData dataRetInData = new ClientData (m_requestsParser.getRequestsDoc());
			// The round-trip time is added to the cumulative "DrRequestDuration" metric rather
			// than replacing it.
			long before = System.currentTimeMillis();
			ClientData dataRetOutData = dataRetRequestor.sendAndReceive (dataRetInData);
			long after = System.currentTimeMillis();

			long duration = StatsBreakdown.getMetricVal ("DrRequestDuration");
			duration += after - before;
			StatsBreakdown.setMetricVal ("DrRequestDuration", duration);

			// Reads the whole reply stream into a string before parsing, so a malformed reply
			// fails in the parse and goes to the catch.
			String returnedData = new EnhancedInputStream (dataRetOutData.getReturnedInputStream ()).loadToString ();
			m_returnedXml = XmlBuilder.loadString (returnedData).getDocument ();
			
			// Success returns null; failures throw instead of returning an error element.
			return null;
		}
		catch (Exception ce)
		{
			// Any failure (parameter lookup, communication or parse) is logged and rethrown as an
			// unchecked exception. Its message shows m_returnedXml, which is null when the failure
			// came before the parse.
			m_logger.severe ("5500801", null, new Object[] {""}, ce);
			throw new PssInspectRunTimeException ("I3 Communication Error. ~#product-IN# #installation-INBA# on server " +
					hostName +" might be down." + 
					" ~Make sure #product-IN# #installation-INBA# on " + hostName + 
					" is up and running using #i3-UI# AdminPoint." +
					" ~Message returned from the PV is: "+ m_returnedXml +".", ce);
		}
	}
	
	private String getHostName ()
	{
		// For a tuner instance such as "inst(host)", the tokens are "inst" and then "host", so the
		// second one is the host. Without parentheses the second nextToken throws
		// NoSuchElementException.
		StringTokenizer instanceTokens = new StringTokenizer (m_requestsParser.getTunerInstance(), "()");
		instanceTokens.nextToken ();
		return instanceTokens.nextToken ();
	}
	
	private String getInstanceName ()
	{
		StringTokenizer instanceTokens = new StringTokenizer (m_requestsParser.getTunerInstance(), "()");
		// The first token, before "(", is the instance name.
		return instanceTokens.nextToken ();
	}

//	Change the cdata of PROGRAM xml tag from characters that is decoded by codepage, to the original name of this column
	public void postProcess()
	{
		/** Decode encoded program name in program elements */
		try
		{
			List nodeList = XPath.selectNodes (m_returnedXml, "rowsets/rowset/row/" + PROGRAM);

			Iterator<Element> itr = nodeList.iterator();
			while (itr.hasNext())
			{
				Element program = null;
			  	String encoding = null;
			    
				try
				{
					// The try around each element lets one bad row fall back to a placeholder
					// without stopping the other rows.
					program  = itr.next();
					Element programNameElement = program.getChild (PROGRAM_NAME);
	
					String programName = programNameElement.getText ();
					
					String codePage = program.getChildText (CODE_PAGE);	
					// Hashtable rejects null keys, so a missing codepage child throws
					// NullPointerException here, and that row becomes "N/A".
					encoding = Db2CodePageConverter.getConverter ().getEncoding (codePage);
					
					// Probes the charset before decoding: Utils.decode returns a message string
					// instead of throwing, so this call is what raises
					// UnsupportedEncodingException for the branch below.
					encoding.getBytes (encoding);
					programName = Utils.decode (programName, encoding);
					
					// JDOM setText replaces all of the element's content, so the program-name and
					// codepage children are dropped and only the decoded name is left.
					program.setText (programName);
				}
				catch (Exception e)
				{
					if (program != null)
					{
						if (e instanceof UnsupportedEncodingException)
						{
							// An unknown charset is written into the element; other failures, such
							// as a missing program-name child or a non-numeric byte value, give
							// "N/A".
							program.setText (new StringBuilder ("Encoding '"+encoding+"' not supported").toString ());
						}					
						else
						{
							program.setText (InspectTags.NA); /* set the value to be "N/A" */
						}
					}
					
				    m_logger.warning ("5500801", null, new Object[] {""}, e);
				}
			}					
		}
		catch (Exception e)
		{
			// Failures outside the loop, such as the XPath selection, are only logged, and the
			// reply is left as it was.
			m_logger.warning ("5500801", null, new Object[] {""}, e);
		}
		
	}
	
	public XMLErrorElement putXmlOutput (PrintStream xmlOutputPrintStream)
	{
		try
		{
			// The caller writes the XML declaration first; this call writes only the root element.
			// An IOException is turned into an error element.
			XMLUtils.outputXmlStreamElement (xmlOutputPrintStream, m_returnedXml.getRootElement ()); 			
			return null;
		}
		catch (IOException ioe)
		{
			m_logger.warning ("5500801", null, new Object[] {""}, ioe);
			return new XMLErrorElement (Constants.ERR_INTERNAL_ERROR, ioe);
		}
	}
}
