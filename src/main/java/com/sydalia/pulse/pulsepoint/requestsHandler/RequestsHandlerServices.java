package com.sydalia.pulse.pulsepoint.requestsHandler;

import com.sydalia.pulse.pulseInfra.ivp.IVPSupportable;
import com.sydalia.shared.util.communication.CommunicationException;

/**
 * This interface defines the services of the Requests Handler manager:
 * enabling, starting up and shutting down the Requests Handler services.
 */
public interface RequestsHandlerServices extends IVPSupportable {

    /**
     * This method sets up the enablement of the manager.
     *
     * @param enableFlag  true if the manager is to be set to active mode,
     * false otherwise.
     */
    void setEnable(boolean enableFlag);

    /**
     * This method is responsible for shuting down all Requester handlers
     * that running in the Project (such as TcpServ).
     */
    void shutdown();
    
    /**
     *  This method is responsible for starting up all the Requester handlers that lie within the Project (like TCPServ).
     * @throws CommunicationException if startup failed.
     */
    void startup() throws CommunicationException;
}
