/*
 * Handles a notify-only sync event by refreshing the FP cache and then updating the PWUD instances
 * table. Any throwable from either step is logged with the product name and rethrown as a
 * PssInternalException. A false result from the table update also raises a PssInternalException,
 * with the same message but no cause.
 */
package com.sydalia.db2.fp;

import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db2.shared.FpLoggers;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.DataProvider.DstRequestNotifyOnly;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandlerNotifyOnly;

/**
 * Service class to serve refresh back end requests.
 * 
 */
public class FpSync extends DstMsgHandlerNotifyOnly
{
    public void handleEvent( DstRequestNotifyOnly data ) throws PssInternalException
    {
        FpLoggers.mainLogger.fine("Synchronizing FocalPoint tables - started.");
        
        String errorMsg = "Unable to synchronize FocalPoint tables.";
        boolean success = true;
        
        // Read only so it can appear in the warning if the refresh fails.
        String product = GlobalParamsMgr.getParams().getParam("product");
        
        FpRefresh fpRefresh = new FpRefresh();
        
        try {
            fpRefresh.refreshFpCache();            
            // Runs only if refreshFpCache returned without throwing; its result decides whether
            // the event counts as a success.
            success = fpRefresh.updatePWUDInstancesTable();
        }
        catch ( Throwable t ) {
            logger.warning("5500822", null, new Object[]{product}, t);
            throw new PssInternalException(errorMsg, t);
        }
        
        // Covers the case where the update returned false without throwing, which the catch block
        // above does not see.
        if (!success) {            
            throw new PssInternalException(errorMsg);
        }

        FpLoggers.mainLogger.fine("Synchronizing FocalPoint tables - done.");        
    }    
}
