package com.sydalia.db2.tuner.purge;

import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;
import com.sydalia.db2.tuner.util.TunerLogger;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import org.jdom.Element;

/**
 * The PurgeRequest entry point class
 */
public class PurgeRequest implements ServerClassInterface {
	private final TunerLogger logger = TunerLoggerManager.getInstance();
	private static final int PURGE_ERROR = 999;
	private int m_instanceId;
	private String m_serverName;
	private String m_instanceName;
	private String m_errorDetails = "";
	private int m_clusterId; //Cluster Id number
    private int m_maxPlansToLeave;// max plans per statement to be left in the DB
    private int m_minDaysForAging; //how many days to wait before aging

    /**
     * Initialize the local parameters
     * @param tunerInfo
     * @param loader
     * @throws Exception
     */
	private void initLocals(Element tunerInfo, LoadBuilder loader) throws Exception{
    	m_maxPlansToLeave = Integer.parseInt(tunerInfo.getAttributeValue("HOW-MANY-PLANS-TO-SAVE"));
    	m_minDaysForAging = Integer.parseInt(tunerInfo.getAttributeValue("PURGE-DATA-OLDER-THEN"));
        m_instanceId = Integer.parseInt(tunerInfo.getChildText("INSTANCE-ID"));
        m_serverName = tunerInfo.getChildText("HOST-NAME");
        m_instanceName = tunerInfo.getChildText("SID-NAME");
        m_clusterId = Integer.parseInt(tunerInfo.getChildText("CLUSTER-ID"));
    }

    /**
     * Purge constructor
     */
    public PurgeRequest()   {
    	logger.log(0L,TunerLoggerManager.LOG_SEVERITY_FINER,"In PurgeRequest for: ");
    }
    
    /**
     * main entry point for purge request 
     */
	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
    	// Runs before initLocals, so on a fresh object the fields still hold their defaults (null
    	// names, zero ids) in this line.
    	logger.log(0L,TunerLoggerManager.LOG_SEVERITY_FINER,"In serverClassFunction server("+m_serverName+") host("+m_instanceName+") instance("+m_instanceId+") cluster-id("+m_clusterId+')');	
    	
    	Element tunerInfo = data.getXml().getRootElement();
        LoadBuilder loader = new LoadBuilder(data.getOutputStream());
        try {
        	// init parameters from the Tunerinfo xml
	        try {
	        	// If any required attribute or child is missing or not numeric, parseInt throws
	        	// and the outer catch reports a generic error instead of the purge error.
	        	initLocals(tunerInfo, loader);
	        } catch(Exception e) {
	            logger.log(0L, TunerLoggerManager.LOG_SEVERITY_WARNING, "Unable to initialize parameters. server("+m_serverName+") host("+m_instanceName+") instance("+m_instanceId+") cluster-id("+m_clusterId+')');	
	            throw(e);
	        }
	        // call the main logic
	        try {
	            // A false result means the handler collected at least one error; it is reported as
	            // code 999 with the collected details, and the request still completes normally.
	            if (!executeLogic()) {
	                String errorMessageText = "Failed while purging data from DB. server("+m_serverName+") host("+m_instanceName+") instance("+m_instanceId+") cluster-id("+m_clusterId+") details:"+m_errorDetails+"see logs for more details.";
	                loader.addErrorToResponse(PURGE_ERROR, errorMessageText);	
	            }
	        }  catch(Exception e) {
	            logger.log(0L, TunerLoggerManager.LOG_SEVERITY_WARNING, "Unable to execule process logic");	
	            throw(e);
	        }
        } catch (Throwable e) {
            String errorMessageText = "Received unexcpected error:  server("+m_serverName+") host("+m_instanceName+") instance("+m_instanceId+") cluster-id("+m_clusterId+')';
            loader.addErrorToResponse(PURGE_ERROR, errorMessageText);	
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, errorMessageText, e);
        } finally {
            // The stream is flushed on every path so any error added above reaches the client.
            loader.flushStream();
        }
        logger.log(0L,TunerLoggerManager.LOG_SEVERITY_FINER,"Finish serverClassFunction");	
    }
    
	/**
     * Connects to the PW database and deletes the old plans and whatif data
     *
     */
    public boolean executeLogic() throws Exception {
    	logger.log(0L,TunerLoggerManager.LOG_SEVERITY_FINER, "In localExecuteLogic - DB2 Purge");
    	
    	// Stays null if the constructor throws, so the catch below releases connections only once
    	// they were created.
    	DB2ConnectionManager connMgr = null; // DB2ConnectionManager instance used to collect plan data, set to null in order to detect the exception before the issue of "releaseConnections"
        try {
        	// connect to the PW - monitored instance should not be involed here
        	logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Creating PW connection");    
            connMgr = new DB2ConnectionManager("pw");
    		logger.log(0L,TunerLoggerManager.LOG_SEVERITY_FINER, "Purge start");
            
    		// Only the PW connection manager is passed; the instance id is not given to the
    		// handler.
    		PurgeRequestHandler purge = new PurgeRequestHandler(m_serverName, m_instanceName, m_clusterId, m_maxPlansToLeave, m_minDaysForAging, connMgr);
    		boolean status = purge.execute();
            // The details are copied only on failure; m_errorDetails otherwise keeps its initial
            // empty string.
            if(!status) m_errorDetails = purge.getErrorMsg();
            logger.log(0L,TunerLoggerManager.LOG_SEVERITY_FINER, "Purge execute end");
            connMgr.releaseConnections();
            return status;
        } catch (Exception ex) {
            // On an exception the connections are released here; a normal return releases them
            // before returning.
            if (connMgr != null) {
                logger.log(0L, TunerLoggerManager.LOG_SEVERITY_WARNING, "Error during executeLogic process server("+m_serverName+") host("+m_instanceName+") instance("+m_instanceId+") cluster-id("+m_clusterId+')');
                connMgr.releaseConnections();
            }
            ex.printStackTrace();
            throw(ex);
        } finally {
            logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Exiting process. free connections and LoadBuilder");
        }
    }
}
