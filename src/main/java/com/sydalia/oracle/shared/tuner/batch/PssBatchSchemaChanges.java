/*
 * Runs the native tuner's schema-changes batch for one database, gated by a lookup through the pw
 * connection pool. executeLogic first checks whether a scheduled event whose first parameter is
 * or-schema-track exists. Only if one does is the Oracle version read from global parameters, and
 * the run is skipped for versions at or above 092. The tuner then runs once; on failure, errorCode
 * and errorMessageText are set from the tuner's error message or a generic text.
 */
package com.sydalia.oracle.shared.tuner.batch;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.NativeProcessController;
import com.sydalia.oracle.shared.PssBatchJob;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.TunerWrapper;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.logger.Level;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public final class PssBatchSchemaChanges extends PssBatchJob {
    
    public PssBatchSchemaChanges() {
        super("PssBatchSchemaChanges", false);
    }
    
    protected void executeLogic(OutputStream os) throws Exception {
        myLogger.fine("Started");
        
        // check if in pw the scheduled event "or-schema-track" is defined
        Connection pwConn =  null;
        Statement schemaTrackProcessStmt = null;
        ResultSet rs = null;
        boolean schemaTrackEnabled = false;
        // Each resource is closed and nulled on the success path, so the finally block releases
        // only what an exception left open.
        try
        {
			pwConn =  ConnectionManager.getInstance().getConnection("pw");
		
			// Create Statement Object
			schemaTrackProcessStmt = pwConn.createStatement();
			rs = schemaTrackProcessStmt.executeQuery("select PWEP_PWSE_ID from  PS_PWSE_SCHEDULED_EVENTS, PS_PWEP_EVENT_PARAMETERS where PWEP_PWSE_ID = PWSE_ID and PWEP_ORDER =1 and PWEP_VALUE = 'or-schema-track'");
			// Any matching row enables tracking; the selected id itself is not used.
			schemaTrackEnabled = rs.next();
			rs.close();
			rs = null;
			schemaTrackProcessStmt.close();
			schemaTrackProcessStmt = null;
			ConnectionManager.getInstance().freeConnection(pwConn);
			pwConn = null;
		}
		catch (Throwable t)
		{
			// A failed lookup is logged but leaves schemaTrackEnabled false, so the tuner still
			// runs without the version check.
			PssOracleFpLoggers.mainLogger.severe(
					"5000953",
					"Unhandled Run Time Exception %s in #installation-FP#. See #product-OR# #installation-FP# log files for more information.", 
					new Object[] {t.getMessage()}, t);
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
				}
			} catch (Throwable t){}

			try
			{
				if(schemaTrackProcessStmt != null)
				{
					schemaTrackProcessStmt.close();
				}
			} catch (Throwable t) {}

			try
			{
				if(pwConn != null)
				{
					ConnectionManager.getInstance().freeConnection(pwConn);
				}
			} catch (Throwable t) {}
		}
		
		// When tracking is not enabled, the version check is skipped and the tuner runs whatever
		// the version.
		if(schemaTrackEnabled == true)
		{
			GlobalParams globalParams = null;
			globalParams = GlobalParamsMgr.getParams(hostName, sid);
			// schema changes are calculated only for Oracle versions below 9.2
	        String prodVersion = 
	        	globalParams.getParam("oracle-version-vvr", globalParams.getParam("connection.version"));
	        // Uses oracle-version-vvr and falls back to connection.version; null means neither was
	        // found, and the tuner is not run.
	        if (prodVersion == null)
	        {
	            myLogger.severe("5001000", 
	            					"Oracle DB version did not found.", null);
	            return;
			}
			// Plain string comparison: "091" sorts below "092" and proceeds, while "092" or "101"
			// returns without running the tuner.
			if (prodVersion.compareTo("092") >= 0)
			{
	            myLogger.log(Level.FINE, 
	            		"Oracle DB version is too high - " + prodVersion + ". must be at most 9.0 .");
	            return;
			}
		}
        		
    
        
        String tunerCmd = "SCHMA";
        TunerWrapper tunerWrapper = new TunerWrapper();
        int tunerStatus = tunerWrapper.runBatch(hostName, sid, databaseId, tunerCmd, additionalProperties, 
                                                NativeProcessController.PssBatchSchemaChanges);
        myLogger.fine("Run Status=" + tunerStatus + " (0 is OK Any Other Number Is Not)");
        if(tunerStatus == 0)
    	{
        	tunerWrapper.deleteTunerBatchErrorFile();
    	}
    	else
    	{
    		errorCode = InspectConstants.ERR_TUNER_BATCH_FAILED;
    		String batchError = tunerWrapper.getBatchErrorMessage();
    		// A null message and an empty one both produce the generic text; only a non-empty
    		// message from the tuner is kept.
    		if(batchError == null)
    			errorMessageText = "pss_tuner failed abnormally for " + databaseId +
        		" schema changes calculation, check tuner logs/traces. sid=" + sid + 
				", host=" + hostName + ", instance id=" + instanceId;
    		else
    		{
    			if(!batchError.equals(""))
    				errorMessageText = batchError;	
    			else
    				errorMessageText = "pss_tuner failed abnormally for " + databaseId +
	        		" schema changes calculation, check tuner logs/traces. sid=" + sid + 
					", host=" + hostName + ", instance id=" + instanceId;
    		}
    	}
    		
        
        myLogger.fine("Finished");
    }
    
}
