/*
 * Receives every trace call from BootstrapTrace, deciding whether a level is enabled and rendering
 * messages; BootstrapTrace itself only calls the Object-requestor log overload.
 */
package com.sydalia.javaperf.bootstrap.lib.trace;

public interface BootstrapTraceHandler
{
    public boolean isBootstrapTraceLevelEnabled(BootstrapTrace bootstrapTrace, BootstrapTraceLevel level);
    public void log(BootstrapTraceLevel level, BootstrapTrace bootstrapTrace, Object requestor, String message, Throwable throwable, Object[] parameters);
    public void log(BootstrapTraceLevel level, BootstrapTrace bootstrapTrace, Class requestor, String message, Throwable throwable, Object[] parameters);
}
