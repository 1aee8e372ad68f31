/*
 * Runs the native tuner with command DBSTR through TunerWrapper for this job's host, sid and
 * database, and turns the exit status into the job's error fields. Status 0 deletes the tuner's
 * batch error file; any other status sets ERR_TUNER_BATCH_FAILED and uses the tuner's error
 * message when one is available. When that message is null or empty, a generic message naming the
 * database, sid, host and instance is built instead.
 */
package com.sydalia.oracle.shared.tuner.batch;

import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.NativeProcessController;
import com.sydalia.oracle.shared.PssBatchJob;
import com.sydalia.oracle.shared.TunerWrapper;

import java.io.OutputStream;

//======================================================================
public final class PssBatchDbStructChanges
    extends PssBatchJob
//----------------------------------------------------------------------
{
    // Construction Methods =============================================
    public PssBatchDbStructChanges()
    //------------------------------------------------------------------
    {
        super(PssBatchDbStructChanges.class.getSimpleName(), false);
    } // End of constructor

    // Logic Methods ====================================================    
    protected void executeLogic(OutputStream os)    
    throws java.lang.Exception 
    //------------------------------------------------------------------
    {
        myLogger.fine("Started");

        // Command word handed to the tuner to select the structure-change calculation.
        String tunerCmd = "DBSTR";

    	/*Run the tuner*/
    	TunerWrapper tunerWrapper = new TunerWrapper();
    	// Passes the shared additionalProperties along with the NativeProcessController constant
    	// that identifies this job.
    	int tunerStatus = tunerWrapper.runBatch(hostName,sid,databaseId,tunerCmd,additionalProperties,NativeProcessController.PssBatchDbStructChanges);
    	
        myLogger.fine("Run Status=" + tunerStatus + " (0 is OK Any Other Number Is Not)");
    	//run ok
    	if (tunerStatus == 0)
    	{
    		//delete error file ( if exists )
    		tunerWrapper.deleteTunerBatchErrorFile();
    	}
    	//run failed
    	else
    	{
    		errorCode = InspectConstants.ERR_TUNER_BATCH_FAILED;
    		
    		//get error message
    		String batchError = tunerWrapper.getBatchErrorMessage();
    		// Null and empty messages both fall back to the same generic text, which carries
    		// enough identifiers to find the matching tuner logs.
    		if (batchError != null)
    		{
    			if (!batchError.equals(""))
    				errorMessageText = batchError;
    			else
	    			errorMessageText = "pss_tuner failed abnormally for " + databaseId + 
	    										" db struct changes calculation, check tuner logs/traces. " +  
	    										"sid=" + sid + 
	    										", host=" + hostName + 
	    										", instance id=" + instanceId;
    		}
    		else
    			errorMessageText = "pss_tuner failed abnormally for " + databaseId + 
    										" db struct changes calculation, check tuner logs/traces. " +  
    										"sid=" + sid + 
    										", host=" + hostName + 
    										", instance id=" + instanceId;
    	}
        myLogger.fine("Finished");
    } // executeLogic
} // End of PssBatchDbStructChanges class
