package com.sydalia.autodiscovery.client;

import com.sydalia.autodiscovery.engine.ADManager;

/**
 * A concrete factory class responsible for creating Session objects and Session manager.
 */
public class ADSessionFactoryImpl extends AbstractADSessionFactory {

    /**
     * Create a new Session object and return it. 
     * @param sessionProperties
     * @return
     */
    protected ADSession createADSession(ADSessionProperties sessionProperties) throws ADException {
        // Each call returns a new session that holds this properties object, not a copy of it.
        return new ADSessionImpl(sessionProperties);
    }
    
    /**
     * return the auto discovery manager service.
     * @return
     */
    protected ADManagerService getADManagerService() throws ADException {
        // Every call delegates to the engine's ADManager instance.
        return ADManager.getInstance();
    }
}
