/*
 * Handles a client request to add a SQL statement: serverClassFunction first parses the request
 * XML into the fields, then executeLogic inserts the statement through InsertNewStatement on a
 * "pw" DB2 connection and writes an XML rowset reply to the client stream. The two steps share
 * state only through the fields, so executeLogic relies on initLocals having run first. A storage
 * error raises an exception after rollback. A refused insert is instead reported inside the reply
 * as an error code, where 0 means success.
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

/**
 * The server Class for the insert new statement request recieved
 * from the client. the class gets the info from the client about the
 * statement to insert/check.
 */

public class InsertNewStatementRequest implements ServerClassInterface  {

	/**
	 * Request document and reply stream, both taken from the server data object in initLocals;
	 * executeLogic writes its reply to xmlOutputStream.
	 */
	private Document inpDoc = null;
    private OutputStream xmlOutputStream = null;
    private TunerLogger logger = TunerLoggerManager.getInstance();
	
	/**
	 * Request values copied from the tuner element; they are passed unchanged to
	 * InsertNewStatement, and the text, user name and instance id are echoed back in the reply.
	 */
	private int m_clusterId = 0;
	private String m_instanceName;
	private int m_instanceId = 0;
	private String m_folder;
	private String m_cabinet;
	private String m_statementName;
	private String m_userName;
	private String m_comment;
	private String m_statementText;
	
	private static final int NO_ERROR = 0;    
    /**
     * Codes written into the reply's error element, one for each failure reason below.
     */
    private static final int STATEMENT_ALREADY_EXISTS = 301;   
    private static final int STATEMENT_NAME_ALREADY_EXISTS = 32301;
    
    /**
     * Values compared with InsertNewStatement.getFailedReason after a failed execute; any other
     * reason leaves the reply's error code at 0.
     */
    private static final int STATEMENT_EXISTS = 1;
    private static final int STATEMENT_NAME_EXISTS = 2;
    
    /**
     * Init local data method.<BR>
     * Method gets the data from the client and saves it for later use.
     * @param data is the information form the client
     * @throws Exception
     */
    private void initLocals(ServerClassDataInterface data) throws Exception {
    	inpDoc = data.getXml();
        xmlOutputStream = data.getOutputStream();
        
        // Expects the path root/request/tuner; JDOM's getChild returns null for a missing child,
        // so a missing request or tuner element makes the next getChild call throw a
        // NullPointerException, which serverClassFunction logs and rethrows.
        Element xmlElem = inpDoc.getRootElement();
        Element sessionElem = xmlElem.getChild("request");
        Element tunerElement = sessionElem.getChild("tuner");
        
        // getChildText returns null for a missing child, and Integer.parseInt throws
        // NumberFormatException on null or non-numeric text, so both ids are mandatory while the
        // string fields may stay null.
        m_instanceId = Integer.parseInt((tunerElement.getChildText("instance-id")));
        m_instanceName = tunerElement.getChildText("instance-name");
        m_clusterId = Integer.parseInt(tunerElement.getChildText("cluster-id"));
        m_cabinet = tunerElement.getChildText("cabinet");
        m_folder = tunerElement.getChildText("folder");
        m_statementName = tunerElement.getChildText("statement-name");
        m_userName = tunerElement.getChildText("user-name");
        m_comment = tunerElement.getChildText("comment");
        m_statementText = tunerElement.getChildText("statement-text");
        
    }
    
    
    public InsertNewStatementRequest() {
        logger.log(0, TunerLoggerManager.LOG_SEVERITY_FINE, "In InsertNewStatementRequest");        
    }
       
    /**
     * Initial method called from the server.<BR>
     * Init local data and started main logic 
     */ 
    public void serverClassFunction(ServerClassDataInterface data) throws Exception {
    	
        logger.log(0, TunerLoggerManager.LOG_SEVERITY_INFO, "In serverClassFunction");
        
        // A failure here is logged and rethrown, so executeLogic does not run.
        try {
            initLocals(data);
        }
        catch (Exception e) {
        	logger.log(0, TunerLoggerManager.LOG_SEVERITY_WARNING, "Unable to initialize parameters");
        	throw(e);
        }
        
        try {
            executeLogic();
        }
        catch (Exception e) {
        	logger.log(0, TunerLoggerManager.LOG_SEVERITY_WARNING, "Unable to execule process logic");
        	throw(e);
        }
        
        logger.log(0, TunerLoggerManager.LOG_SEVERITY_FINER, "Finish serverClassFunction");
    }
    
    /**
     * Main logic method for insert new statement Request<BR>
     * The answer xml is written to the client output stream.
     *  
     * @return an empty error element
     */
     public XMLErrorElement executeLogic() throws Exception {        
        
        logger.log(0, TunerLoggerManager.LOG_SEVERITY_FINER, "In localExecuteLogic-Insert New  Statement");   
        
        DB2ConnectionManager connMgr = null;
        String prevStatementName = m_statementName;
        int failedReason = 0;
        long newHashValue;
        int errorCode = 0;
        
        try {                         
            logger.log(0, TunerLoggerManager.LOG_SEVERITY_FINER, "Creating PW connection") ;
            connMgr = new DB2ConnectionManager("pw");
            
            logger.log(0, TunerLoggerManager.LOG_SEVERITY_FINER, "Insert statement start");   
			InsertNewStatement currStatement = new InsertNewStatement(m_instanceId,
																	  m_instanceName,
																	  m_clusterId,
																	  m_cabinet,
																	  m_folder,
																	  m_statementName,
																	  m_userName,
																	  m_comment,
																	  m_statementText,
																	  connMgr);
            boolean isStatusOk = currStatement.execute();
            // The hash and the possibly adjusted name are read whether or not the insert
            // succeeded, so the reply carries them in both cases.
            newHashValue = currStatement.getLastHash();   
            prevStatementName = currStatement.getUpdatedStatementName();
            // Success commits the work done by execute; otherwise it is rolled back and the
            // failure reason is mapped to the reply's error code.
            if (isStatusOk) {                           
            	connMgr.getPWConnection().commit();   
            } else { //status was not ok. "Add statement" was not success  
            	failedReason = currStatement.getFailedReason();  
    			if (failedReason == STATEMENT_EXISTS) {
    				// For a duplicate statement the reply names the existing statement instead of
    				// the updated name, together with code 301.
    				prevStatementName = currStatement.getPrevStatementName();
    				errorCode = STATEMENT_ALREADY_EXISTS;	
    			} else if (failedReason == STATEMENT_NAME_EXISTS) {
				    errorCode = STATEMENT_NAME_ALREADY_EXISTS;					
				}          
            	connMgr.getPWConnection().rollback();                
            }
        
            logger.log(0, TunerLoggerManager.LOG_SEVERITY_FINER, "Insert statement end");   
        }
        catch (Exception ex) {
        	// If the connection manager constructor threw, connMgr is still null and there is
        	// nothing to roll back.
        	if (connMgr != null) {
        		connMgr.getPWConnection().rollback();
        	}
        	logger.log(0, TunerLoggerManager.LOG_SEVERITY_WARNING, "Error during Insert new statement");
        	throw ex;
        } finally {
        	// Connections are released on every exit, after the commit or rollback above.
        	if (connMgr != null) {
                connMgr.releaseConnections();
            }
           	logger.log(0, TunerLoggerManager.LOG_SEVERITY_FINER, "Exiting New Statement.");   
        }
        
        // Reached only when the try finished, since the catch always rethrows, so newHashValue is
        // set here. The same hash is sent as both statement-hv and original-statement-id; for
        // example a duplicate yields code 301 with the earlier statement's name, and a success
        // yields code 0.
        String xmlToReturn = "<rowsets><rowset id=\"new-statement-request\">" +
             "\t<row rownum=\"1\"><text><![CDATA[" + m_statementText + 
             "]]></text>" + 
             "<statement-hv>" + newHashValue + "</statement-hv>" +
             "<user><![CDATA[" + m_userName + "]]></user>" + 
             "<instance-id>" + m_instanceId + "</instance-id>" +
             "<statement-name><![CDATA[" + prevStatementName + "]]></statement-name>" +
             "<original-statement-id>" + newHashValue + "</original-statement-id>" +
             "</row>" +
             "\t<rowset-info><affected-rows>1</affected-rows><more-rows>FALSE</more-rows>" +
             "</rowset-info>" +
             "<error><code>" + errorCode + "</code><description></description></error></rowset></rowsets>";
        
        // Encoded with the platform default charset; the returned error element is empty because
        // errors travel inside the XML.
        xmlOutputStream.write(xmlToReturn.getBytes());
        XMLErrorElement xmlErrorPackage = new XMLErrorElement();  
        
        return xmlErrorPackage;
    }
}
