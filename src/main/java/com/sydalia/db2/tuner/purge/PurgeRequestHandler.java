package com.sydalia.db2.tuner.purge;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db2.tuner.explain.logicalPlan.ClusterManager;
import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.util.StatementManager;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.shared.util.setup.SetupScript;

import java.util.ArrayList;

/**
 * The PurgeRequestHandler class execute all purge request logic, delete plans and whatif data from PW database
 *
 */
public class PurgeRequestHandler {
	
	private int m_maxPlansToLeave;
	private int m_minDaysForAging;
	private int m_clusterId;
    private String m_instanceName;
    private boolean m_noError = true;
    private String m_errorText = "";
    private int m_errorNo = 0;
    private DB2ConnectionManager m_db2ConnMgr; 
    
	private static final String PURGE_QUERIES = "purge";
	private static final String CLEAR_ALL_WHATIF_EXECUTIONS = "clear-all-whatif-executions";
    private static final String DELETE_OLD_PLANS_OBJECTS = "delete-old-plans-explain-objects";
    private static final String DELETE_OLD_PLANS_PREDICATES = "delete-old-plans-explain-predicates";
    private static final String DELETE_OLD_PLANS_OPERATORS = "delete-old-plans-explain-oper";
    private static final String DELETE_OLD_PLANS_HISTORY = "delete-old-plans-history";
    
    /**
     * PurgeRequestHandler constructor 
     * @param serverName
     * @param instanceName
     * @param clusterId
     * @param maxPlansToLeave
     * @param minDaysForAging
     * @param db2ConnMgr
     */
    public PurgeRequestHandler(String serverName, String instanceName, int clusterId, int maxPlansToLeave, int minDaysForAging, DB2ConnectionManager db2ConnMgr) {
        m_instanceName = instanceName;
        m_clusterId = clusterId;
    	m_maxPlansToLeave = maxPlansToLeave;
    	m_minDaysForAging = minDaysForAging;
        m_db2ConnMgr = db2ConnMgr;
    }

    /**
     * main entry point function
     * @return
     */
    public boolean execute(){
    	//PW
    	purgePlansTables();
    	//WHATIF
    	purgeWhatifTables();
    	return m_noError;
    }
    
    /**
     * delete plans and statements from the PW db
     */
    private void purgePlansTables(){
    	//delete old plans from PW
    	try{
        	// Each phase catches its own exception, so a failure in the old-plan deletes does not
        	// stop the monitored-table step or the whatif purge.
        	deleteOldPlans(m_maxPlansToLeave, m_minDaysForAging);
    	}catch(Exception e){
    		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_WARNING, e);
			addError(e);
    	}
    	
    	//delete monitored plans data and tables
    	try{
    		deleteMonitoredPlansTables();
    	}catch(Exception e){
    		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_WARNING, e);
			addError(e);
    	}
    }
    
    /**
     * This method deletes data older then minDaysForAging for more then maxPlansToLeave from the PW DB for the Purge request
     * @param maxPlansToLeave
     * @param minDaysForAging
     * @throws Exception
     */
    private void deleteOldPlans(int maxPlansToLeave, int minDaysForAging) throws Exception{
    	// Bind order must match the placeholders of each named query: cluster id, plans to keep,
    	// days to age.
    	Object[] statementBindVariables = new Object[3];
    	statementBindVariables[0] = m_clusterId;
    	statementBindVariables[1] = maxPlansToLeave;
    	statementBindVariables[2] = minDaysForAging;
    	//delete from explain_objects
    	deleteOldPlansImp(statementBindVariables, DELETE_OLD_PLANS_OBJECTS);
    	//delete from explain_predicates
    	deleteOldPlansImp(statementBindVariables, DELETE_OLD_PLANS_PREDICATES);
    	//delete from explain_operators
    	deleteOldPlansImp(statementBindVariables, DELETE_OLD_PLANS_OPERATORS);
    	//delete from plans_history
    	deleteOldPlansImp(statementBindVariables, DELETE_OLD_PLANS_HISTORY);
    }
    
    /**
     * This method deletes data older then minDaysForAging for more then maxPlansToLeave from the PW DB for the Purge request - imp
     * @param statementBindVariables
     * @param queryName
     * @throws Exception
     */
    private void deleteOldPlansImp(Object[] statementBindVariables, String queryName) throws Exception{
    	 RowSet rowSet = null;
    	 
    	 try {
    		//run the delete query
 			SQLStatement sqlStatement = StatementManager.getSQLStatement(queryName, PURGE_QUERIES);
 			// The rowset from a delete is closed in finally even when execution fails.
 			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null, statementBindVariables, true);
 		} 
    	 catch (DBLayerException e) {
 			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
 			throw(e);
 		}  
    	 finally {
             if (rowSet != null) {
                 rowSet.close();
             }
         }
    }
    
    /**
     * delete plans and statements from the Monitored db
     * @throws Exception
     */
    private void deleteMonitoredPlansTables() throws Exception{
    	 //Get the cluster instances list
         ArrayList<String> connectionArray = ClusterManager.getClusterInstances(m_clusterId);
         // call the logic for the monitored instances until it works for at least one instance
         boolean done = false;
         // Stops at the first instance that succeeds; an empty cluster list skips the loop with no
         // error.
         for (int i = 0; i < connectionArray.size() && !done; i++) {
             try {
                 done = deleteMonitoredPlansTablesImp(connectionArray.get(i));
             } catch (Exception e) {
                 TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,e);
                 // Failures on earlier instances are logged at low priority and the next instance
                 // is tried; only the failure on the last one is rethrown.
                 if (i == (connectionArray.size() - 1)) {
                	 TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_WARNING, "Failed to Purge Plans tables in Monitored instance:" + m_instanceName, e);
                	 throw(e);
                 }
             }
         }
    }
    
    /**
     * delete plans and statements from the Monitored db - imp
     * @param instanceFromPoolXML
     * @return
     * @throws Exception
     */
    private boolean deleteMonitoredPlansTablesImp(String instanceFromPoolXML) throws Exception{
    	boolean status = true;
    	
    	int posStart = 0;
    	// Expects the form instanceName.sid.partition-server, for example "inst1.sid1.0-host1"
    	// gives inst1, sid1, 0 and host1. A missing separator makes substring throw.
    	int posEnd = instanceFromPoolXML.indexOf('.');
    	String instanceName = instanceFromPoolXML.substring(posStart,posEnd);
    	posStart = posEnd+1;
    	posEnd = instanceFromPoolXML.indexOf('.',posStart);
    	String sid = instanceFromPoolXML.substring(posStart,posEnd);
    	posStart = posEnd+1;
    	posEnd = instanceFromPoolXML.indexOf('-',posStart);
    	String partition = instanceFromPoolXML.substring(posStart,posEnd);
    	posStart = posEnd+1;
    	String server = instanceFromPoolXML.substring(posStart);
    	// The first '-' in the whole string is used, so fullInstanceName is "inst1.sid1.0" in the
    	// example above.
    	posStart = instanceFromPoolXML.indexOf('-'); //first '-' of instance name 
    	String fullInstanceName = instanceFromPoolXML.substring(0,posStart);
    	  	
    	
    	//need to recalculate the GlobalParams object for the new instance !!!!
    	GlobalParams gp = GlobalParamsMgr.getParams(server, fullInstanceName);
    	SetupScript script = new SetupScript("pw-install-schema", "/product_n_code/PW/FP");
    	script.addLine("product", "UDTUN");
        script.addLine("dbms", "udb");
        script.addLine("userid", gp.getParam("connection.user"));
        script.addPasswordLine("password", gp.getParam("connection.password"));
        script.addLine("host", server);
        // The port and partition must parse as integers, otherwise the call throws and the next
        // cluster instance is tried.
        script.addLine("port", Integer.parseInt(gp.getParam("db2-port")));
        script.addLine("sid", sid);
        script.addLine("instanceName", instanceName);
        script.addLine("partition", Integer.parseInt(partition));
        script.addLine("tablespace-container", gp.getParam("schema.tablespace-container"));
        script.addLine("explain-tablespace", gp.getParam("schema.tablespace"));
        script.addLine("os_flavor", gp.getParam("server-flavor").toUpperCase());
        script.addLine("managed_by", "SYSTEM");
        script.addLine("instance-admin-mode", "INSTALL");
    	script.invoke(true, false);
     	
    	// Always true; failures show up only as exceptions.
    	return status;
    }
    
    
    /**
     * delete whatif data from PW
     */
    private void purgeWhatifTables(){
    	// delete all whatif
    	try{
    		deleteWhatifTable(CLEAR_ALL_WHATIF_EXECUTIONS);
    	}catch (Exception e){
    		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			addError(e);
    	}
    }
    
    /**
     * delete whatif data from PW - imp
     * @param queryName
     * @throws ExplainException
     * @throws DBLayerException
     */
    private void deleteWhatifTable(String queryName) throws ExplainException, DBLayerException{
    	RowSet rowSet = null;
    	
    	// The whatif clear query takes only the cluster id.
    	Object[] statementBindVariables = new Object[1];
    	statementBindVariables[0] = m_clusterId;
    	
    	try {
    		//run the delete query
 			SQLStatement sqlStatement = StatementManager.getSQLStatement(queryName, PURGE_QUERIES);
 			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null, statementBindVariables, true);
 		} 
    	 catch (DBLayerException e) {
 			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
 			// The error is recorded here and not rethrown, so the caller's catch only sees errors
 			// from getting the statement or closing the rowset.
 			addError(e);
 		}  
    	 finally {
             if (rowSet != null) {
                 rowSet.close();
             }
         }
    }

    /**
     * Collects the exception error
     * @param e
     */
	private void addError(Exception e){
		// Any recorded error makes execute return false.
		m_noError = false;
		m_errorNo++;
		// Builds a numbered list, for example "1. msg\n2. msg\n".
		m_errorText = m_errorText + m_errorNo + ". " + e.getMessage() + '\n';
		
	}

	/**
	 * gets the error text
	 * @return
	 */
    public String getErrorMsg() {
		return m_errorText;
	}
}
