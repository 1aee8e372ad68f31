package com.sydalia.shared.util.sdk;

import java.util.Hashtable;

/**
 * An internal (thread safe) factory whose job is to manage SDK handlers, keeping a singleton instance
 * per handler class.
 */
public abstract class FactorySdkHandler {

    /** A set of cached SDK instances */
    private static Hashtable<String,SdkHandler> m_handlers = new Hashtable<String,SdkHandler>();
    
    /**
     * Should return fixed instance class of the SDK handler type.
     * @return The SDK handler class
     */
    abstract public Class<? extends SdkHandler> getHandlerClass();
    
    /**
     * Should not be overriden -- uses the above concrete method to return the necessary handler.
     * @return One unique SDK handler instance.
     */
    protected SdkHandler produceInternal() {
        // All factories for the same handler class share one instance, since the cache is static
        // and keyed by class name.
        return getInstance(getHandlerClass());
    }
        
    /**
     * Returns the cached singleton handler instance of the given class, creating it if needed.
     * @param handlerClass The SDK handler class for which to return an instance.
     * @return The handler instance, or a disabled handler if the class could not be instantiated.
     */
    private static synchronized SdkHandler getInstance(Class<? extends SdkHandler> handlerClass) {
        // Firstly, try to locate the cached singleton instance
        SdkHandler handler = m_handlers.get(handlerClass.getName());
        
        // If it was already loaded, we are done
        if (handler != null) {
            return handler;
        }
        
        // There is no cached singleton instance - we need to create a new one
        try {
            // Needs a public no-argument constructor, and that constructor runs SdkHandler's
            // setup, which loads the registry configuration.
            handler = (SdkHandler)handlerClass.newInstance();
        } 
        catch(Exception e) {
            SdkLogger.getLogger().warning("1002101", "failed loading SDK", null, e);
            // The fallback is cached under the failing class's name, so later calls get the same
            // substitute and never retry creating the real class.
            handler = new SdkHandlerDisabled();
        }
        
        // Runs under the class lock, so two threads asking for the same class never build two
        // instances.
        m_handlers.put(handlerClass.getName(), handler);
        return handler;
    }
    
}
