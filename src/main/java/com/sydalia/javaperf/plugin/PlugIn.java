package com.sydalia.javaperf.plugin;

/**
 * The PlugIn interface must be implemented by all plug-ins.
 */

public interface PlugIn {
    /**
     * Set the plug-in context. All plug-ins must implement this method.
     * When this method is called the plug-in is provided with a reference to the plug-ins
     * classloader as well as the plug-ins identifier.
     */ 
    void setPlugInContext(PlugInContext plugInContext) throws Exception;

    /**
     * Unset the plug-in context. All plug-ins must implement this method.
     */ 
    void unsetPlugInContext() throws Exception;
}
