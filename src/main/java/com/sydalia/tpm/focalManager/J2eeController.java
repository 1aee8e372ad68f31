package com.sydalia.tpm.focalManager;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.expert.j2ee.informer.SLAConfigChangeHandler;
import com.sydalia.tpm.expert.j2ee.informer.TimeSliceConfigChangeHandler;
import com.sydalia.tpm.shared.FpLogger;

/**
 * Mainly used for initializing, shutting down, etc for J2EE Collectors.
 * It'll be called by the instance "Controller" which manages the life of all the products
 * under TPM PMI umbrella
 *
 */
public class J2eeController {
    
    protected static void init() {           
        // Each sync catches only its own PssInternalException, so a failure in one does not stop
        // the other.
        syncTimeSliceSizesInAllTheCollectors();
        
        syncSlaInAllTheCollectors();
    }
    
    /**
     * Find all the Collectors which need this configuration and feed them
     */
    private static void syncTimeSliceSizesInAllTheCollectors(){
        try{
            TimeSliceConfigChangeHandler timeSliceNotifier = new TimeSliceConfigChangeHandler();
            timeSliceNotifier.syncAllTheTimeSliceSettings();
        }catch (PssInternalException pie){
            FpLogger.getLogger().severe("7020060",pie);
        }
    }
    
    /**
     * Find all the Collectors which need this configuration and feed them
     */
    private static void syncSlaInAllTheCollectors(){
        try{
            SLAConfigChangeHandler slaNotifier = new SLAConfigChangeHandler();
            // A null argument is passed to the server-class entry point to trigger the SLA sync
            // directly.
            slaNotifier.serverClassFunction(null);
        }catch (PssInternalException pie){
            FpLogger.getLogger().severe("7020066",pie);
        }
    }
    
        
}
