package com.sydalia.javaperf.trace;

/**
 * Supplies the object that is handed to trace listeners.
 */
public interface TraceContext {

    /**
     * Get the object being passed to all the trace listeners
     * 
     * @return trace context object that is passed in {@link TraceListener}
     * @throws Exception if any occurs
     */
    Object getTraceContextData() throws Exception;
}
