package com.sydalia.javaperf.trace;

import com.sydalia.javaperf.plugin.AbstractPlugIn;
import com.sydalia.javaperf.plugin.PlugInManager;

/**
 * Implements a plug-in to provide tracing support.
 * <p>
 * The plug-in is responsible for both the {@link LatentTraceContext} and the actual trace
 * typically.
 * </p>
 */
public abstract class TracePlugIn extends AbstractPlugIn {
    /**
     * Obtains the instance of the trace plug-in. This asks the plug-in manager for the plug-in
     * with the trace plug-in ID.
     * 
     * @return the singular instance of the trace plug-in.
     */
    public static TracePlugIn getInstance() {
        // The lookup ID must match the ID the trace plug-in was registered under. A plug-in of any
        // other type throws a ClassCastException.
        return (TracePlugIn) PlugInManager.getInstance().getPlugIn("com.sydalia.javaperf.trace");
    }

    /**
     * Package-private constructor.
     */
    TracePlugIn() {

    }

    /**
     * Returns the singular object used to get traces objects from that represents the default
     * implementation of the layer and can be accessed directly. The returned object is the same
     * element used by the static methods.
     * 
     * @return the singular trace layer manager object.
     */
    public abstract TraceManager getTraceManager();
}
