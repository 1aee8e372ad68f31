/*
 * Gives each subsystem a trace object that carries its class name, and sends every log call to one
 * handler held in a static field that all instances share. The many log overloads only fill in
 * null for a missing requestor, cause or parameter list, wrap a single parameter in a one-element
 * array, and end in the five-argument form that forwards to the handler. An
 * InitialBootstrapTraceHandler is installed when the class loads. Setting the handler to null
 * silences all output and makes every level report as disabled.
 */
package com.sydalia.javaperf.bootstrap.lib.trace;

public final class BootstrapTrace
{
    /**
     * Builds a new instance on every call and caches nothing, so two calls for the same class give
     * distinct objects with equal subsystem names.
     */
    public static BootstrapTrace getInstance(Class subsystem)
    {
        return new BootstrapTrace(subsystem);
    }

    public static BootstrapTraceHandler getBootstrapTraceHandler()
    {
        return bootstrapTraceHandler;

    }

    public static void setBootstrapTraceHandler(BootstrapTraceHandler bootstrapTraceHandler)
    {
        BootstrapTrace.bootstrapTraceHandler = bootstrapTraceHandler;
    }

    private BootstrapTrace(Class subsystem)
    {
        subsystemName = subsystem.getName();
    }

    public String getSubsystemName()
    {
        return subsystemName;
    }

    public void log(BootstrapTraceLevel level, String message)
    {
        log(level, (Object) null, message, (Throwable) null, (Object[]) null);
    }

    public void log(BootstrapTraceLevel level, Object requestor, String message)
    {
        log(level, requestor, message, (Throwable) null, (Object[]) null);
    }

    public void log(BootstrapTraceLevel level, String message, Object parameter)
    {
        log(level, (Object) null, message, (Throwable) null, new Object[]{parameter});
    }

    public void log(BootstrapTraceLevel level, Object requestor, String message, Object parameter)
    {
        log(level, requestor, message, (Throwable) null, new Object[]{parameter});
    }

    public void log(BootstrapTraceLevel level, String message, Object[] parameters)
    {
        log(level, (Object) null, message, (Throwable) null, parameters);
    }

    public void log(BootstrapTraceLevel level, Object requestor, String message, Object[] parameters)
    {
        log(level, requestor, message, (Throwable) null, parameters);
    }

    public void log(BootstrapTraceLevel level, String message, Throwable cause)
    {
        log(level, (Object) null, message, cause, (Object[]) null);
    }

    public void log(BootstrapTraceLevel level, Object requestor, String message, Throwable cause)
    {
        log(level, requestor, message, cause, (Object[]) null);
    }

    public void log(BootstrapTraceLevel level, String message, Throwable cause, Object parameter)
    {
        log(level, (Object) null, message, cause, new Object[]{parameter});
    }

    public void log(BootstrapTraceLevel level, Object requestor, String message, Throwable cause, Object parameter)
    {
        log(level, requestor, message, cause, new Object[]{parameter});
    }

    public boolean isBootstrapTraceLevelEnabled(BootstrapTraceLevel level)
    {
        // Reads the static field once into a local, so a concurrent setBootstrapTraceHandler(null)
        // between the check and the call cannot cause a NullPointerException.
        BootstrapTraceHandler bootstrapTraceHandler = BootstrapTrace.bootstrapTraceHandler;

        if (bootstrapTraceHandler != null)
            return bootstrapTraceHandler.isBootstrapTraceLevelEnabled(this, level);
        else
            return false;
    }

    public void log(BootstrapTraceLevel level, String message, Throwable cause, Object[] parameters)
    {
        // The bare null requestor still resolves to the Object-array overload below, because
        // Object[] is more specific than the single Object parameter of the overload above.
        log(level, null, message, cause, parameters);
    }

    public void log(BootstrapTraceLevel level, Object requestor, String message, Throwable cause, Object[] parameters)
    {
        // Same single read as above. This method never checks isBootstrapTraceLevelEnabled, so the
        // handler alone decides whether the level is filtered out.
        BootstrapTraceHandler bootstrapTraceHandler = BootstrapTrace.bootstrapTraceHandler;

        if (bootstrapTraceHandler != null)
            bootstrapTraceHandler.log(level, this, requestor, message, cause, parameters);
    }

    private final String subsystemName;
    private static BootstrapTraceHandler bootstrapTraceHandler;

    static
    {
        bootstrapTraceHandler = new InitialBootstrapTraceHandler();
    }
}
