package com.sydalia.javaperf.bootstrap.lib.trace;

/*
 * Any Object implementing this interface may provide contextual
 * data related to the generation of trace output.
 * 
 */

public interface BootstrapTraceContext
{
    /**
     * May throw; the initial handler ignores any failure and logs without context data.
     */
    public Object getBootstrapTraceContextData() throws Exception;
}
