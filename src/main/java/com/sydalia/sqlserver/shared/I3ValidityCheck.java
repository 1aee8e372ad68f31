/*
 * Tests whether the i3 focal point answers and keeps the result in one lazily created shared
 * instance. Callers get the instance through getInstance, call runCheck to attempt an exchange
 * through CommunicationVerifier, and then read getStatus. The status is false until a check
 * succeeds, and each new run overwrites it with that run's outcome.
 */
package com.sydalia.sqlserver.shared;

import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * This class checks that the i3 FP is up.
 */
public class I3ValidityCheck {
    /**
     * Class-level logger for the shared package, tagged with technology "SQ" and installation
     * "FP". Both runCheck outcomes are logged through it.
     */
    private static Logger logger = LogService.loadLogger("com.sydalia.sqlserver.shared",
                                                         null,
                                                         Constants.SQLSERVER_TECHNOLOGY,
                                                         Constants.INSTALLATION_FP,
                                                         null,
                                                         Constants.SQLSERVER_TECHNOLOGY,
                                                         false,
                                                         null);

    private static I3ValidityCheck myInstance = null;
    
    /**
     * Result of the most recent runCheck. It starts as false, so getStatus reports false if no
     * check has been run.
     */
    private boolean checkStatus = false;

    /**
     * Synchronized so that two threads making the first call together cannot each create their own
     * instance.
     */
    synchronized public static I3ValidityCheck getInstance(){
        if (myInstance == null) {
            myInstance = new I3ValidityCheck();
        }
        return  myInstance;
    }

    /**
     * Private, so getInstance is the only way this class hands out an instance.
     */
    private I3ValidityCheck(){
    }

    /**
     * Attempt a basic exchange of a message with Indepth Base.
     */
    public void runCheck(){
        // Any Exception thrown while building the verifier or verifying counts as a failed check,
        // including runtime exceptions. The exception is logged and not rethrown.
        try {
            logger.fine("Checking if #product-IN# #installation-FP# is up");
            CommunicationVerifier verifier = new CommunicationVerifier();
            verifier.verifyI3FP();
            // Reached only if verifyI3FP returned without throwing.
            checkStatus = true;
        }
        catch (Exception e) {
            logger.fine("cannot connect to #product-IN# #installation-FP#", e);
            checkStatus = false;
        }

        logger.fine("#product-IN# #installation-FP# status is set to " + checkStatus);
    }

    /**
     * Returns the stored result without contacting anything. Call runCheck first to refresh it.
     */
    public boolean getStatus(){return checkStatus;}
}
