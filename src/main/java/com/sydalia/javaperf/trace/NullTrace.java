package com.sydalia.javaperf.trace;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Implements a logging mechanism that does nothing.
 */
public final class NullTrace extends Trace {
    /**
     * Retrieves the null trace instance.
     * 
     * @return the "null" trace object.
     */
    public static NullTrace getInstance() {
        return instance;
    }

    private NullTrace() {
    }

    /* See the base class for documentation. */
    public String getSubsystem() {
        return null;
    }

    /* See the base class for documentation. */
    public boolean isTraceLevelEnabled(TraceLevel traceLevel) {
        return false;
    }

    /* See the base class for documentation. */
    public boolean isTraceLevelEnabled(TraceLevel traceLevel, Object requestor) {
        return false;
    }

    /* See the base class for documentation. */
    public void log(TraceLevel traceLevel, String message) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public void log(TraceLevel traceLevel, Object requestor, String message) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public void log(TraceLevel traceLevel, String messageFormat, Object parameter) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public void log(TraceLevel traceLevel, Object requestor, String messageFormat, Object parameter) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public void log(TraceLevel traceLevel, String messageFormat, Object[] parameters) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public void log(TraceLevel traceLevel, Object requestor, String messageFormat, Object[] parameters) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public void log(TraceLevel traceLevel, String message, Throwable cause) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public void log(TraceLevel traceLevel, Object requestor, String message, Throwable cause) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public void log(TraceLevel traceLevel, String messageFormat, Throwable cause, Object parameter) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public void log(TraceLevel traceLevel, Object requestor, String messageFormat, Throwable cause, Object parameter) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public void log(TraceLevel traceLevel, String messageFormat, Throwable cause, Object[] parameters) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public void log(TraceLevel traceLevel, Object requestor, String messageFormat, Throwable cause, Object[] parameters) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public PrintStream getPrintStream(TraceLevel traceLevel, boolean nullable) {
        // Even though every level is disabled, a non-null stream is returned when nullable is
        // false, so callers never have to check for null.
        return (nullable ? (PrintStream) null : new TraceStream(this, traceLevel));
    }

    /* See the base class for documentation. */
    public PrintWriter getPrintWriter(TraceLevel traceLevel, boolean nullable) {
        return (nullable ? (PrintWriter) null : new TraceWriter(this, traceLevel));
    }

    /* See the base class for documentation. */
    public void addTraceListener(TraceListener traceListener) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public void removeTraceListener(TraceListener traceListener) {
        // Nothing to do.
    }

    /* See the base class for documentation. */
    public TraceListener[] getTraceListeners() {
        // Returns the shared empty array, as callers expect an empty array rather than null when
        // there are no listeners.
        return traceListeners0;
    }

    /**
     * Created during class initialization, so getInstance never returns null.
     */
    private static final NullTrace instance = new NullTrace();
}
