package com.sydalia.javaperf.trace;

/**
 * Allows plug-ins to trace information. A module-level singleton object of this class is used to
 * acquire instances of {@link Trace}.
 */
public class TraceManager {
    /**
     * Gets the singular instance of <code>TraceManager</code>.
     * <p>
     * If a {@link TracePlugIn} is available, that plug-in is queried to get the instance of
     * <code>TraceManager</code>. If not, the built-in instance of <code>TraceManager</code> is
     * returned. This built-in instance does nothing.
     * </p>
     */
    public static TraceManager getInstance() {
        // Once the plug-in supplies a manager, the result is cached and never reloaded. The
        // unsynchronized flag can make two threads both query the plug-in at first.
        if (instanceFromPlugIn) {
            // The plug-in provided the instance. No need to go looking for it again.
            return instance;
        }

        try {
            // Any failure, such as the plug-in not being registered yet, leaves the built-in
            // manager in place and is logged only at DEBUG.
            instance = TracePlugIn.getInstance().getTraceManager();
            instanceFromPlugIn = true;
        } catch (Throwable ignored) {
            // Not cached, so the plug-in is queried again on the next call.
            instanceFromPlugIn = false;
            TraceTrace.log(TraceLevel.DEBUG, TraceManager.class, "ignored", ignored);
        }
        return instance;
    }

    /**
     * Hidden constructor for an abstract implementation.
     */
    protected TraceManager() {
    }

    /**
     * Gets a trace module for the specified class.
     * <p>
     * This does nothing but return a {@link NullTrace} trace instance.
     * </p>
     * 
     * @param subsystem the class for which to acquire a trace module.
     * @return the trace module for the specified class.
     */
    public Trace getTrace(Class subsystem) {
        // The built-in manager gives NullTrace for every subsystem, so all tracing is off until a
        // plug-in manager is installed.
        return NullTrace.getInstance();
    }

    /**
     * Gets a trace module for the given subsystem.
     * <p>
     * This does nothing but return a {@link NullTrace} trace instance.
     * </p>
     * 
     * @param subsystem the name of the subsystem
     * @return the trace module for the specified subsystem.
     */
    public Trace getTrace(String subsystem) {
        return NullTrace.getInstance();
    }

    /**
     * Gets the singular instance of {@link LatentTraceContext}.
     * 
     * @return the singular object that allows latent context objects to be signaled before and
     *         after the latent operation.
     */
    public LatentTraceContext getLatentTraceContext() {
        return NullLatentTraceContext.getInstance();
    }

    /**
     * Stores the singular trace manager instance. This singular is provided by the trace plug-in.
     * If no plug-in exists, this instance is built in and does nothing.
     */
    private static TraceManager instance = new TraceManager();

    /**
     * Records whether the instance came from the trace plug-in; once it has, the plug-in is not
     * queried again.
     */
    private static boolean instanceFromPlugIn;
}
