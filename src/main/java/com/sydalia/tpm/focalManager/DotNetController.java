package com.sydalia.tpm.focalManager;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.expert.dotnet.informer.TimeSliceConfigChangeHandler;
import com.sydalia.tpm.shared.FpLogger;

/**
 * Mainly used for initializing, shutting down, etc for .NET Collectors.
 * It'll be called by the instance "Controller" which manages the life of all the products
 * under TPM PMI umbrella
 * 
 */
public class DotNetController {
    
    protected static void init() throws Exception {           
        // A collector sync failure is logged inside the call and does not stop FocalPoint startup.
        syncTimeSliceSizesInAllTheCollectors();
    }
    
    /** Find all the Collectors which need this configuration and feed them
     */
    private static void syncTimeSliceSizesInAllTheCollectors(){
        try{
            TimeSliceConfigChangeHandler timeSliceNotifier = new TimeSliceConfigChangeHandler();
            timeSliceNotifier.syncAllTheTimeSliceSettings();
        }catch (PssInternalException pie){
            FpLogger.getLogger().severe("8020025" , pie);
        }
    }
        
    /**
     * Intended to shutdown the DotNet collectors as a part of shutting down TPM
     * itself. Currently does nothing.
     */
    public void shutdown(){
    }
    
    /**
     * Intended to update the .net collectors upon configuration changes. Currently does nothing.
     */
    public void run() {
    }
}
