package com.sydalia.javaperf.plugin;

import java.io.File;

/**
 * A PlugInContext provides plug-ins with access to the environment in which they are running.
 */
public interface PlugInContext {
    /**
     * Return the plug-in identifier for this plug-in.
     */     
    public PlugInID getPlugInID();
    
    /**
     * Return the plug-in classloader.
     */
     public PlugInClassLoader getPlugInClassLoader(); 

    /**
     * Return the PlugIn instance corresponding to this plug-in context.
     */
    public PlugIn getPlugIn();
    
    /**
     * Return the property with the given name.
     */
    public String getString(String name);
    
    /**
     * Activates this plug-in.
     */
    public void activate();
    
        
    /**
     * Returns the I3 home directory.
     */
    public File getI3Home();
    
    /**
     * Returns the 'home' Java integration product directory
     * @return Java integration install dir
     */
    public File getIndepthJ2EEHome();
}
