package com.sydalia.javaperf.trace;

import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTrace;
import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTraceLevel;
import com.sydalia.javaperf.bootstrap.lib.trace.InitialBootstrapTraceHandler;

/**
 * A bootstrap trace handler that writes like the initial handler until the
 * trace subsystem is ready, and from attachToTrace() on routes every bootstrap
 * trace message into the trace of its subsystem, at the trace level of the
 * same name.
 */
public final class LatentBootstrapTraceHandler extends InitialBootstrapTraceHandler {

    private static final LatentBootstrapTraceHandler instance = new LatentBootstrapTraceHandler();

    public static LatentBootstrapTraceHandler getInstance() {
        return instance;
    }

    /**
     * Set once the trace subsystem can take the bootstrap messages.
     */
    private volatile boolean attached = false;

    private LatentBootstrapTraceHandler() {
        super();
    }

    /**
     * Routes all later bootstrap trace messages into the trace subsystem.
     */
    public void attachToTrace() {
        this.attached = true;
    }

    public boolean isBootstrapTraceLevelEnabled(BootstrapTrace bootstrapTrace, BootstrapTraceLevel level) {
        if (this.attached) {
            return Trace.getInstance(bootstrapTrace.getSubsystemName()).isTraceLevelEnabled(toTraceLevel(level));
        }
        return super.isBootstrapTraceLevelEnabled(bootstrapTrace, level);
    }

    protected void log0(BootstrapTraceLevel level, BootstrapTrace bootstrapTrace, Object requestor, String message,
            Throwable throwable, Object[] parameters) {
        if (this.attached) {
            Trace.getInstance(bootstrapTrace.getSubsystemName()).log(toTraceLevel(level), requestor, message, throwable,
                    parameters);
        } else {
            super.log0(level, bootstrapTrace, requestor, message, throwable, parameters);
        }
    }

    /**
     * The trace level named like the bootstrap level; a null or unknown level traces as DEBUG.
     */
    private static TraceLevel toTraceLevel(BootstrapTraceLevel level) {
        TraceLevel traceLevel = (level != null) ? TraceLevel.findByName(level.name) : null;
        return (traceLevel != null) ? traceLevel : TraceLevel.DEBUG;
    }
}
