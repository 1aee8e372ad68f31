package com.sydalia.autodiscovery.client;

/**
 * An abstract factory class responsible for creating Session objects and Session manager.
 */
public abstract class AbstractADSessionFactory {
    /**
     * start the autodiscovery engine.
     * @throws ADException
     */
    protected void startAD() throws ADException {
        // Starting is delegated to whichever manager service the concrete factory returns.
        getADManagerService().startAD();
    }

    // ----------------------------------------------------
    // abstract methods
    // ----------------------------------------------------
    /**
     * Create a new Session object and return it. 
     * @param sessionProperties
     * @return
     * @throws ADException
     */
    abstract protected ADSession createADSession(ADSessionProperties sessionProperties) throws ADException;

    /**
     * return the session manager service object.
     * @return ADManagerService
     * @throws ADException
     */
    abstract protected ADManagerService getADManagerService() throws ADException;
}
