package com.sydalia.autodiscovery.client;

import com.sydalia.autodiscovery.engine.ADManager;

public class ADSessionImpl extends AbstractADSession {
  
    /**
     * create an AD session with the given session properties
     * (request timeout and cache timeout, in milliseconds).
     * @param sessionProperties
     */
    public ADSessionImpl(ADSessionProperties sessionProperties) {
        super(sessionProperties);
    }

    protected ADManagerService getADManagerService() throws ADException {
        // The session reaches the engine through the same ADManager instance as the factory.
        return ADManager.getInstance();
    }
}
