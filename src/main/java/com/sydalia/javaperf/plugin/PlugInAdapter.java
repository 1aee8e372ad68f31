package com.sydalia.javaperf.plugin;

/**
 * The PlugInAdapter interface must be implemented by all plug-in adapters.
 */

public interface PlugInAdapter {
    /**
     * Returns the plug-in instance this adapter wraps.
     */
    public PlugIn getPlugIn();
}
