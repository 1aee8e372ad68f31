/*
 * Applies an edit to a stored statement: its name, comment, cabinet, folder and cluster, with the
 * previous cluster id. initLocals copies the request's tuner fields into member fields.
 * executeLogic then passes them to InsertNewStatement over a "pw" connection. On success the
 * transaction is committed. On failure the reason from InsertNewStatement is mapped to a response
 * error code and the transaction is rolled back. Either outcome writes an XML rowset with the new
 * hash, the resulting statement name and the error code. An exception is instead rethrown after
 * rollback, and no answer is written.
 */
package com.sydalia.db2.tuner.sqlWsDialogs;

import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;
import com.sydalia.db2.tuner.util.TunerLogger;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;

public class EditStatementRequest implements ServerClassInterface
{
	private Document	inpDoc	= 		null;

	private OutputStream xmlOutputStream = null;

	private TunerLogger logger = TunerLoggerManager.getInstance();
	
	
	/**
	 * Values sent in the answer's error code element; 0 means success.
	 */
	private final static int NO_ERROR =  0;
	private final static int STATEMENT_ALREADY_EXISTS = 301;
	private final static int STATEMENT_NAME_ALREADY_EXISTS = 32301;

	
	/**
	 * Failure reasons as returned by InsertNewStatement.getFailedReason. A reason matching neither
	 * leaves the code at NO_ERROR.
	 */
	private final static int STATEMENT_EXISTS = 1;
	private final static int STATEMENT_NAME_EXISTS = 2;

	
	private int		m_instanceId;
	private String	m_instanceName;
	private int		m_clusterId;
	private String	m_clusterName;
	private int		m_prevClusterId;
	private long	m_statementHash;
	private String	m_folder;
	private String	m_cabinet;
	private String 	m_statementName;
	private String 	m_statementId;
	private String	m_userName;
	private String	m_comment;
	private String	m_statementText;

	/**
	 * Four numeric fields are parsed here: instance-id, statement-hv, cluster-id and
	 * prev-cluster-id. Any of them missing or non-numeric throws NumberFormatException before
	 * executeLogic runs. Missing text fields stay null.
	 */
	private void initLocals(ServerClassDataInterface data) throws Exception
	{
		inpDoc = data.getXml();
		xmlOutputStream = data.getOutputStream();
		
		Element tunerElement =  inpDoc.getRootElement().getChild("request").getChild("tuner");
		
		m_instanceId = Integer.parseInt(tunerElement.getChildText("instance-id"));
		m_instanceName = tunerElement.getChildText("instance-name");
		Long l = Long.parseLong(tunerElement.getChildText("statement-hv"));
		m_statementHash = l.longValue();
		m_userName = tunerElement.getChildText("user-name");
		m_cabinet = tunerElement.getChildText("cabinet");
		m_folder = tunerElement.getChildText("folder");
		m_statementName = tunerElement.getChildText("statement-name");
		m_statementId = tunerElement.getChildText("statement-id");
		m_comment = tunerElement.getChildText("comment");
		m_clusterId = Integer.parseInt(tunerElement.getChildText("cluster-id"));
		m_clusterName =  tunerElement.getChildText("cluster-name");
		m_prevClusterId = Integer.parseInt(tunerElement.getChildText("prev-cluster-id"));	
		m_statementText = tunerElement.getChildText("statement-text");
	}

	public EditStatementRequest()
	{
		logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "In EditStatementRequest");
	}

	/**
	 * Same two-stage flow as the other request handlers: log, rethrow, and skip the second stage
	 * if the first fails.
	 */
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "In serverClassFunction");
         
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
	 * The returned XMLErrorElement is always empty; the outcome, including any duplicate error, is
	 * written to xmlOutputStream.
	 */
	public XMLErrorElement executeLogic() throws Exception
	{
		logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "In localExecuteLogic-Edit Statement");

		DB2ConnectionManager connMgr = null;
	    
		// Starts as the requested name and is replaced by the name InsertNewStatement reports,
		// which is the one returned to the client.
		String updatedStatementName = m_statementName;
		
		int errorCode = NO_ERROR;
		long 

		newHashValue;

	    try {
		
	    	logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Creating PW connection");
			connMgr = new DB2ConnectionManager("pw");

			logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Edit statement start");
			// This constructor form carries the cluster, previous cluster, cabinet, folder and
			// comment, which the launch request does not send.
			InsertNewStatement currStatement = new InsertNewStatement(m_instanceId, m_instanceName, m_clusterId, m_prevClusterId, m_cabinet, m_folder, 
					m_statementId, m_statementName, m_userName, m_comment, m_statementText, m_statementHash, connMgr);
			boolean isStatusOk = currStatement.execute(); 
			newHashValue = currStatement.getLastHash();
			updatedStatementName = currStatement.getUpdatedStatementName();
			if (isStatusOk) {
				connMgr.getPWConnection().commit();			
			} else {
				// For example, reason 1 becomes 301 and reason 2 becomes 32301. The rollback
				// happens whatever the reason.
				int reason = currStatement.getFailedReason();
				if (reason == EditStatementRequest.STATEMENT_EXISTS) {
					errorCode = STATEMENT_ALREADY_EXISTS;
				} else if (reason == EditStatementRequest.STATEMENT_NAME_EXISTS) {
					errorCode = STATEMENT_NAME_ALREADY_EXISTS;
				}
				connMgr.getPWConnection().rollback();
			}
			logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Edit statement end");
			
	      
	    } catch (Exception ex) {
			// No rollback if the connection manager was never created.
			if (connMgr != null)
				connMgr.getPWConnection().rollback();
				
			logger.log(0L, TunerLoggerManager.LOG_SEVERITY_WARNING, "Error during edit statement");
			throw ex;
	    } finally {
	    	// Release resources
			if (connMgr != null)
				connMgr.releaseConnections();
			logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Exiting edit statement");
		}
    
		//prepare answer-xml for SQL Workshop request
		String xmlAnswer = "<rowsets><rowset id=\"new-statement-request\">" +
		"	<row rownum=\"1\"><text><![CDATA[" + cdataText(m_statementText) + "]]></text>" +
		"<statement-hv>" + newHashValue + "</statement-hv>" +
		"<user><![CDATA[" + cdataText(m_userName) + "]]></user>" +
		"<instance-id>" + m_instanceId + "</instance-id>" +
		"<cluster-id>" +  m_clusterId + "</cluster-id>" +
		"<cluster-name><![CDATA[" + cdataText(m_clusterName) + "]]></cluster-name>" +
		"<statement-name><![CDATA[" + cdataText(updatedStatementName) + "]]></statement-name>" +
		"<original-statement-id>" + escapeText(m_statementId) + "</original-statement-id>" +
		"</row>" +
		"	<rowset-info><affected-rows>1</affected-rows><more-rows>FALSE</more-rows></rowset-info>" +
		"<error><code>" + errorCode + "</code><description></description></error></rowset></rowsets>";		
		
		// Encoded with the platform default charset.
		xmlOutputStream.write(xmlAnswer.getBytes());
		
		return new XMLErrorElement();
	}

	/**
	 * Splits "]]>" across two CDATA sections so the value cannot close the section; a null becomes
	 * "null".
	 */
	private static String cdataText(String value)
	{
		return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * Escapes "&" before "<" and ">" so the inserted entities are not escaped twice; a null
	 * becomes "null".
	 */
	private static String escapeText(String value)
	{
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
