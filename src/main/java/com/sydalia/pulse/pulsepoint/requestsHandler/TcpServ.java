package com.sydalia.pulse.pulsepoint.requestsHandler;

import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

/**
 * Represents the TCP requests in the InformPoint
 * <br><br>
 * This class is registered to the server classes objects in the InformPoint. Represents
 * the functionality of a TCP request. The request is sent from external server.<br><br>
 * This class passes the request to the Requester object which handle the requested operations.
 */
public class TcpServ implements ServerClassInterface {
    /**
     * Handle to the LogServices object.
     */
    private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.requestsHandler", "PU",
            "PUPNT", true);
    /**
     * Handle to the Requester object.
     * @see com.sydalia.pulse.pulsepoint.requestsHandler.Requester
     */
    private static Requester requester = null;

    //|3502016-2-Error handling incoming request from client-| None.

    /**
     * Receive client's request and pass it to Requester object,
     * for request treatment.
     * 
     * @param data The data to be handled.
     * 
     * @exception Throws an exception.
     * 
     * @see com.sydalia.shared.util.communication.ServerClassInterface#serverClassFunction(com.sydalia.shared.util.communication.ServerClassDataInterface)
     */
    @Override
    public void serverClassFunction(ServerClassDataInterface data) throws Exception {
        // Stays null only if the catch does not run; each path sets a value before the write.
        String xmlOut = null;

        try {
            // Get the output XML
            xmlOut = requester.getResponse(Util.readDataStream(data));
        } // end try
        catch (Exception e) {
            // Any failure, including a null requester, is turned into a fixed generic error reply
            // so the client still receives a response.
            rLogger.log(LogServices.WARNING, "3502016", e);

            xmlOut = "<root><error id=\"21012\" code=\"21012\" description=\"general error\">Error handling incoming request</error></root>";
        } // end catch

        // Send response to client
        data.getOutputStream().write(xmlOut.getBytes("UTF-8"));
    } // end serverClassFunction

    /**
     * Set the requester object of this server class to be the given requester object.
     *
     * @param req The requester object to set the server request to.
     */
    public static void setRequester(Requester req) {
        requester = req;
    } // end setRequester
} // end TcpServ
