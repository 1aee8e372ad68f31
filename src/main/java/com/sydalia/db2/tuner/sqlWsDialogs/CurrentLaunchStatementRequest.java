/*
 * Records the SQL statement currently being launched and answers with its stored hash and cluster.
 * serverClassFunction first runs initLocals, which copies the request's tuner fields into member
 * fields, then executeLogic. executeLogic passes those fields to InsertNewStatement over a "pw"
 * connection and commits or rolls back according to its result. It then writes an XML rowset to
 * the request's output stream. The member fields are the only link between the two steps, so
 * initLocals must run first.
 */
package com.sydalia.db2.tuner.sqlWsDialogs;

import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;
import com.sydalia.db2.tuner.util.TunerLogger;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;

public class CurrentLaunchStatementRequest implements ServerClassInterface
{
	/**
	 * Set by initLocals; the output stream below is where executeLogic writes its answer.
	 */
	private Document	inpDoc	= null;

	private OutputStream xmlOutputStream = null;

	// Our logger
	private final TunerLogger logger = TunerLoggerManager.getInstance();

	private String		m_instanceName;

	private int			m_instanceId	= 0;

	private String		m_statementId;

	private String		m_statementName;

	private String		m_userName;

	private String		m_statementText;

	/**
	 * Parsed from "statement-hv" as a signed 64-bit value and handed to InsertNewStatement.
	 */
	private long		m_statementHash;

	private final static int NO_ERROR = 0;
	
	/**
	 * Reads the children of request/tuner. A missing request or tuner element makes the chained
	 * getChild calls fail with a NullPointerException. A missing or non-numeric instance-id or
	 * statement-hv throws NumberFormatException. Missing text fields simply stay null.
	 */
	private void initLocals(ServerClassDataInterface data) throws CommunicationException
	{
		logger.log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, "In serverClassFunction");

		inpDoc = data.getXml();
		xmlOutputStream = data.getOutputStream();
		
		Element tunerElement =  inpDoc.getRootElement().getChild("request").getChild("tuner");

		m_instanceId 	= Integer.parseInt(tunerElement.getChildText("instance-id"));
		m_instanceName 	= tunerElement.getChildText("instance-name");
		m_statementId 	= tunerElement.getChildText("statement-name");
		m_statementName = tunerElement.getChildText("statement-name");
		m_userName 		= tunerElement.getChildText("user-name");
		m_statementText = tunerElement.getChildText("statement-text");
		Long l = Long.parseLong(tunerElement.getChildText("statement-hv"));
		m_statementHash = l.longValue();
	}

	
	public CurrentLaunchStatementRequest()
	{
		logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In CurrentLaunchStatementRequest");
	}


	/**
	 * Each stage logs a warning and rethrows the original exception, so the caller sees the real
	 * cause. If initLocals fails, executeLogic never runs.
	 */
	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		// initialize members from data parameter
		try
		{
			initLocals(data);
		}
		catch (Exception e)
		{
			logger.log(0L, TunerLoggerManager.LOG_SEVERITY_WARNING, "Unable to initialize parameters");
			throw e;
		}

		try
		{
			executeLogic();
		}
		catch (Exception e)
		{
			logger.log(0L, TunerLoggerManager.LOG_SEVERITY_WARNING, "Unable to execule process logic");
			throw e;
		}

		logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Finish serverClassFunction");
	}

	/**
	 * The returned XMLErrorElement is always empty; the real result is written to xmlOutputStream,
	 * which is only set once initLocals has run.
	 */
	public XMLErrorElement executeLogic() throws Exception
	{
		logger.log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, "In localExecuteLogic-Handle Current Statement");
  
		DB2ConnectionManager connMgr = null;
    
		int errorCode = NO_ERROR;
		long newHashValue;
		int clusterId;
		String clusterName;

	    try {
		
	    	logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Creating PW connection");
			connMgr = new DB2ConnectionManager("pw");

			//insert new statement
			logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Handle/Insert current statement start");
			InsertNewStatement currStatement = new InsertNewStatement(
					m_instanceId, 
					m_instanceName, 
					m_statementId, 
					m_statementName, 
					m_userName, 
					m_statementText, 
					m_statementHash, 
					connMgr);
	    		
			// Hash and cluster values are read right after execute, so they are available for the
			// answer whichever way the transaction ends.
			boolean isStatusOk = currStatement.execute(); 
			newHashValue = currStatement.getLastHash();
			clusterId = currStatement.getfoundedClusterId();
			clusterName = currStatement.getfoundedClusterName();
			
			if (isStatusOk) {
				connMgr.getPWConnection().commit();			
			} else {
				connMgr.getPWConnection().rollback();
			}
			logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Handle/Insert current statement end");
			
	      
	    } catch (Exception ex) {
			// connMgr is still null if its constructor threw, so there is nothing to roll back.
			if (connMgr != null)
				connMgr.getPWConnection().rollback();
				
			logger.log(0L, TunerLoggerManager.LOG_SEVERITY_WARNING, "Error during Handle/Insert current statement",ex);
			throw ex;
	    } finally {
	    	// Release resources
			if (connMgr != null)
				connMgr.releaseConnections();
			logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Exiting Handle/Insert current statement");
		}
 
		//prepare answer-xml for SQL Workshop request
		String xmlAnswer = "<rowsets><rowset id=\"current-statement-request\">" +
			"	<row rownum=\"1\"><text><![CDATA[" + cdataText(m_statementText) + "]]></text>" +
			"<statement-hv>" + newHashValue + "</statement-hv>" +
			"<user><![CDATA[" + cdataText(m_userName) + "]]></user>" +
			"<instance-id>" + m_instanceId + "</instance-id>" +
			"<cluster-id>" +  clusterId + "</cluster-id>" +
			"<cluster-name>" + escapeText(clusterName) + "</cluster-name>" +
			"<statement-hv>" + newHashValue + "</statement-hv>" +
			"<statement-name><![CDATA[" + cdataText(m_statementName) + "]]></statement-name>" +
			"<original-statement-id>" + newHashValue+ "</original-statement-id>" +
			"</row>" +
			"	<rowset-info><affected-rows>1</affected-rows><more-rows>FALSE</more-rows></rowset-info>" +
			"<error><code>" + NO_ERROR + "</code><description></description></error></rowset></rowsets>";		
		
		// getBytes() encodes with the platform default charset.
		xmlOutputStream.write(xmlAnswer.getBytes());
		// Create response to SQL Workshop
		return new XMLErrorElement();
	}

	/**
	 * Splits "]]>" across two CDATA sections so the value cannot end the section early: "a]]>b"
	 * becomes "a]]]]><![CDATA[>b", which a parser reads back as "a]]>b". A null becomes "null".
	 */
	private static String cdataText(String value)
	{
		return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * "&" is replaced first so the entities added afterwards are not escaped again: "<a&b>"
	 * becomes "&lt;a&amp;b&gt;". A null becomes "null".
	 */
	private static String escapeText(String value)
	{
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
