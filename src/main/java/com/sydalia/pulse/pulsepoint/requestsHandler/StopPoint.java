package com.sydalia.pulse.pulsepoint.requestsHandler;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

/**
 * Stop the InformPoint
 */
public class StopPoint implements ServerClassInterface {
    /**
     * Handle to the LogServices object.
     */
    private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.requestsHandler", "PU",
            "PUPNT", true);
    /**
     * Handle to the Requester object.
     */
    private static Requester requester = null;

    //|3502012-1-The manager sent a stop point request-| None.
    //|3502013-3-The requester module is null, so the informpoint will not be shut down properly.| Alerts/Inform InformPoint was shut down...
    //|3502014-1-Services sent a stop point request| None.
    //|3502015-3-The requester module is null, so the informpoint will not be shut down properly.| Alerts/Inform InformPoint was shut down...

    /**
     * Receive the stop request and pass it to the Requester object for
     * request treatment.
     * 
     * @param data The data to be handled.
     * @exception Throws an exception.
     */
    @Override
    public void serverClassFunction(ServerClassDataInterface data) throws Exception {
        // Sent by the manager; the stop is requested with true, while stopPoint below passes
        // false.
        if (rLogger.finerActive())
            rLogger.finer("3502012: Agent Manager has send stop request to the InformPoint");

        // Get the requester object to shutdown the InformPoint
        if (null != requester)
            requester.handleStopPoint(true);
        else {
            // With no requester set, the stop is only logged and printed, and nothing is shut
            // down.
            rLogger.log(LogServices.INFO, "3502013");
            System.out.println("Alerts/Inform InformPoint was shut down...");
        } // end else
    } // end serverClassFunction

    /**
     * Stops the InformPoint on a request from services.
     */
    static void stopPoint() {
        // Package-private entry point for a stop requested from services; it passes false instead
        // of true.
        if (rLogger.finerActive())
            rLogger.finer("3502014: Request to stop the InformPoint was called from Services");

        // Get the requester object to shutdown the InformPoint
        if (null != requester)
            requester.handleStopPoint(false);
        else {
            // Same fallback as in serverClassFunction when no requester is set.
            rLogger.log(LogServices.INFO, "3502015");
            System.out.println("Alerts/Inform InformPoint was shut down...");
        } // end else
    } // end stopPoint

    /**
     * Set the requester object of this server class to be the given requester object.
     *
     * @param req The requester object to be used by this server class
     */
    public static void setRequester(Requester req) {
        // Static, so the one requester set here is shared by every StopPoint.
        requester = req;
    } // end setRequester
} // end StopPoint
