package com.sydalia.autodiscovery.client;

public class ADSessionFactory {
	//session factory instance
    private static AbstractADSessionFactory m_sessionFactory;
    /**
     * This flag is read and written only through the synchronized accessors.
     */
    private static boolean m_ADStarted = false;

    /**
     * static initialization block.
     * initialize the AD session factory. 
     */
    static {
        m_sessionFactory = new ADSessionFactoryImpl();
    }

    /**
     * Start AD engine.
     * @throws ADException
     */
    public static void startAD() throws ADException {
        m_sessionFactory.startAD();
    }
    
    private static synchronized boolean hasADStarted() {
        return m_ADStarted;
    }
    
    private static synchronized void setADStarted(boolean isStarted) {
        m_ADStarted = isStarted;
    }    

    /**
     * create an Autodiscovery Session object. 
     * @param requestTimeout
     * @param cacheTimeout
     * @throws ADException
     */
    public static ADSession createADSession(
            long requestTimeout, long cacheTimeout) throws ADException {    	
    	// don't create sessions until AD engine starts-up
    	if (!hasADStarted()) {
    		// The check and the set are done as separate locked calls. Several threads can
    		// therefore all wait for startup before one of them sets the flag; waiting more than
    		// once is harmless.
    		m_sessionFactory.getADManagerService().waitForADStartup();
    		// The flag is set only after the wait returns normally. If the wait throws, the next
    		// call waits again.
    		setADStarted(true);
    	}
    	
        ADSessionProperties sessionProperties = new ADSessionProperties(requestTimeout, cacheTimeout);
        return m_sessionFactory.createADSession(sessionProperties);    
    }

    /**
     * create an Autodiscovery Session object. 
     * @throws ADException
     */
    public static ADSession createADSession() throws ADException {
        // Without arguments, the timeouts come from the registry configuration, which is loaded on
        // first use.
        return createADSession(ADClientConfig.getADCilenConfig().getClientSessionRequestTimeout(), 
        		ADClientConfig.getADCilenConfig().getClientSessionCacheTimeout());    
    }
}
