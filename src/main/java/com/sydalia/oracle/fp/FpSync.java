/*
 * Handles a notify-only sync event by refreshing the FP cache and then updating the instances
 * table through one FpRefresh. Any failure becomes a PssInternalException.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.FpLoggers;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.DataProvider.DstRequestNotifyOnly;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandlerNotifyOnly;

public class FpSync extends DstMsgHandlerNotifyOnly {

    public void handleEvent(DstRequestNotifyOnly data) throws PssInternalException {
        FpLoggers.mainLogger.fine("Synchronizing FocalPoint tables - started.");
        GlobalParamsMgr.getParams().getParam("product");

        boolean success = true;

        // Update cache status in Focal Point cache
        FpRefresh fpRefresh = new FpRefresh();

        try {
            // The table update runs only if the cache refresh returns without throwing. Every
            // exception, including a PssInternalException, is rewrapped with the same message.
            fpRefresh.RefreshFpCache();
            success = fpRefresh.updatePWORInstancesTable();
        } catch (PssInternalException ti) {
            throw new PssInternalException("Unable to synchronize FocalPoint tables.", ti);
        } catch (Exception t) {
            throw new PssInternalException("Unable to synchronize FocalPoint tables.", t);
        }

        // Throw exception if there was some error
        if (!success) {
            throw new PssInternalException("Unable to synchronize FocalPoint tables.");
        }
        FpLoggers.mainLogger.fine("Synchronizing FocalPoint tables - done.");
    }
}
