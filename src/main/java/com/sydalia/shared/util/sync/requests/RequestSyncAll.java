/*
 * Handles the in-sync-all request. It reads two optional true/false flags, builds a SyncRunner
 * with them and starts a local sync. A PssInternalException from the sync is logged rather than
 * thrown, so the request itself does not fail on it.
 */
package com.sydalia.shared.util.sync.requests;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.sync.SyncLogger;
import com.sydalia.shared.util.sync.core.SyncRunner;

import java.io.InputStream;

import org.jdom.Element;

/**
 * 
 * Run sync on all proxies from main process.
 * @see com.sydalia.shared.util.sync.core.SyncRunner
 *
 */
public class RequestSyncAll implements InterfaceRequestXml {

    public static final String REQUEST_CODE = "in-sync-all";
    private static Logger m_logger = SyncLogger.getLogger();

    public void doWork(Element request, Element response)  throws Throwable{
        
        boolean isWaitToComplete = false;
        boolean isFull = false;
        

        Element waitToComplete = request.getChild("wait-to-complete"); // true/false            
        Element fullSync = request.getChild("is-full"); // true/false            
        
        // Each flag stays false when its element is absent; present text counts as true only if it
        // equals "true", ignoring case.
        if (waitToComplete != null) {
            isWaitToComplete = new Boolean(waitToComplete.getText()).booleanValue();    
        }
        
        if (fullSync != null) {
            isFull = new Boolean(fullSync.getText()).booleanValue();    
        }

        try {
            // The first two constructor arguments are fixed at false and true; only waiting for
            // completion and full sync come from the request.
            SyncRunner sr = new SyncRunner(false, true, isWaitToComplete, isFull);
            sr.startLocalSync();
        } catch (PssInternalException exp) {
            m_logger.config("1001104", "Cannot run sync.", null, exp);
        }

    }

    
    @Override
    public InputStream getReturnedStream() throws Throwable
    {
        return null;
    }

    
           

}
