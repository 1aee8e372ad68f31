/*
 * Engine-side operations that sessions and the session factory delegate to: startup and waiting
 * for it, and legacy detector runs and verification, which receive the calling session's timeouts
 * as ADSessionProperties. It also covers credential checks and cancelling discovery tasks.
 */
package com.sydalia.autodiscovery.client;

import com.sydalia.shared.util.exception.PssInternalException;

public interface ADManagerService {

    /**
     * Start AD engine.
     * @throws ADException
     */
    public void startAD() throws ADException;
    
    public String getLegacyDetectorResult(ADSessionProperties adSessionProperties,
    		LegacyDetectorParams legacyCommand) throws PssInternalException;
    
    public String verify(ADSessionProperties adSessionProperties,
    		LegacyDetectorParams legacyCommand) throws ADException;
    
    public void verifyServerCredentials(String serverAddress, String osType, 
    		String userName, String pwd) throws ADException;

    public void waitForADStartup() throws ADException;	
    
    public void cancelDiscoverTasks();
}
