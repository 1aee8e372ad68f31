package com.sydalia.javaperf.trace;

/**
 * Provides an interface to allow users to register for notification of when the output state
 * properties of a trace module change (for example, when tracing of messages of a
 * {@link TraceLevel} becomes/stops being enabled).
 */
public interface TraceListener {
    /**
     * Called whenever the traceable state of a trace stream changes.
     * 
     * @param trace the trace module to notify listeners of state changes.
     */
    public abstract void traceChanged(Trace trace);
}
