package com.sydalia.javaperf.trace;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Logs application information for diagnostic purposes and requestor enabled output.
 * <p>
 * The trace modules used to produce trace messages consist of two APIs:
 * <dl>
 * <dt>{@link TraceManager}</dt>
 * <dd>The interface used by the application component to acquire named trace module instances via
 * {@link TraceManager#getTrace(String)}.</dd>
 * <dt>{@link Trace}</dt>
 * <dd>The interface used by the application component to trace information.</dd>
 * </dl>
 * </p>
 */
public abstract class Trace {
    /**
     * Retrieves the trace module of the specified class. This method returns the trace module
     * that {@link TraceManager#getTrace(Class)} returns for the specified class.
     * 
     * @param subsystem the class for which to acquire a trace module.
     * @return a trace module of the specified class, never returns <code>null</code>.
     */
    public static Trace getInstance(Class subsystem) {
        // Same fallback chain as the String overload: a missing manager or a null trace both give
        // NullTrace.
        TraceManager traceManager = TraceManager.getInstance();
        if (traceManager == null) {
            // Defend against a missing trace manager.
            return NullTrace.getInstance();
        }
        Trace trace = traceManager.getTrace(subsystem);
        if (trace == null) {
            return NullTrace.getInstance();
        }
        return trace;
    }

    /**
     * Retrieves the trace module of the specified subsystem. This method retrieves the trace module
     * associated with the specified subsystem by acquiring the subsystem with the specified name via
     * {@link TraceManager#getInstance()} and {@link TraceManager#getTrace(String)}.
     * 
     * @param subsystem the name of the subsystem for which to retrieve a trace module.
     * @return a trace module for the specified subsystem, never returns <code>null</code>.
     */
    public static Trace getInstance(String subsystem) {
        TraceManager traceManager = TraceManager.getInstance();
        if (traceManager == null) {
            // Defend against a missing trace manager.
            return NullTrace.getInstance();
        }
        Trace trace = traceManager.getTrace(subsystem);
        if (trace == null) {
            return NullTrace.getInstance();
        }
        return trace;
    }

    /**
     * Gets a printable stream object that writes to the specified subsystem. This is the same as
     * <code>Trace.getInstance(subsystem).{@link #getPrintStream(TraceLevel, boolean)}</code> with
     * <code>nullable</code> set to <code>false</code>.
     * 
     * @param subsystem the name of the subsystem for which to retrieve a trace module.
     * @param traceLevel the trace level for which to enable output.
     * @return the printable stream to which all output is sent.
     */
    public static PrintStream getPrintStream(Class subsystem, TraceLevel traceLevel) {
        return getInstance(subsystem).getPrintStream(traceLevel, false);
    }

    /**
     * Gets a printable stream object for the specified system and message level. This is the same
     * as <code>Trace.getInstance(subsystem).{@link #getPrintStream(TraceLevel, boolean)}</code>.
     * 
     * @param subsystem the name of the subsystem for which to retrieve a trace module.
     * @param traceLevel the trace level for which to enable output.
     * @param nullable specifies whether the return value may be <code>null</code>.
     * @return the printable stream to which all output is sent.
     */
    public static PrintStream getPrintStream(Class subsystem, TraceLevel traceLevel, boolean nullable) {
        return getInstance(subsystem).getPrintStream(traceLevel, nullable);
    }

    /**
     * Gets a printable stream object that writes to the specified subsystem. This is the same as
     * <code>Trace.getInstance(subsystem).{@link #getPrintStream(TraceLevel, boolean)}</code> with
     * <code>nullable</code> set to <code>false</code>.
     * 
     * @param subsystem the name of the subsystem for which to retrieve a trace module.
     * @param traceLevel the trace level for which to enable output.
     * @return the printable stream to which all output is sent.
     */
    public static PrintStream getPrintStream(String subsystem, TraceLevel traceLevel) {
        return getInstance(subsystem).getPrintStream(traceLevel, false);
    }

    /**
     * Gets a printable stream object for the specified system and message level. This is the same
     * as <code>Trace.getInstance(subsystem).{@link #getPrintStream(TraceLevel, boolean)}</code>.
     * 
     * @param subsystem the name of the subsystem for which to retrieve a trace module.
     * @param traceLevel the trace level for which to enable output.
     * @param nullable specifies whether the return value may be <code>null</code>.
     * @return the printable stream to which all output is sent.
     */
    public static PrintStream getPrintStream(String subsystem, TraceLevel traceLevel, boolean nullable) {
        return getInstance(subsystem).getPrintStream(traceLevel, nullable);
    }

    /**
     * Gets a printable writer object that writes to the specified subsystem. This is the same as
     * <code>Trace.getInstance(subsystem).{@link #getPrintWriter(TraceLevel, boolean)}</code> with
     * <code>nullable</code> set to <code>false</code>.
     * 
     * @param subsystem the name of the subsystem for which to retrieve a trace module.
     * @param traceLevel the trace level for which to enable output.
     * @return the printable writer to which all output is sent.
     */
    public static PrintWriter getPrintWriter(Class subsystem, TraceLevel traceLevel) {
        return getInstance(subsystem).getPrintWriter(traceLevel, false);
    }

    /**
     * Gets a printable writer object for the specified system and message level. This is the same
     * as <code>Trace.getInstance(subsystem).{@link #getPrintWriter(TraceLevel, boolean)}</code>.
     * 
     * @param subsystem the name of the subsystem for which to retrieve a trace module.
     * @param traceLevel the trace level for which to enable output.
     * @param nullable specifies whether the return value may be <code>null</code>.
     * @return the printable writer to which all output is sent.
     */
    public static PrintWriter getPrintWriter(Class subsystem, TraceLevel traceLevel, boolean nullable) {
        return getInstance(subsystem).getPrintWriter(traceLevel, nullable);
    }

    /**
     * Gets a printable writer object that writes to the specified subsystem. This is the same as
     * <code>Trace.getInstance(subsystem).{@link #getPrintWriter(TraceLevel, boolean)}</code> with
     * <code>nullable</code> set to <code>false</code>.
     * 
     * @param subsystem the name of the subsystem for which to retrieve a trace module.
     * @param traceLevel the trace level for which to enable output.
     * @return the printable writer to which all output is sent.
     */
    public static PrintWriter getPrintWriter(String subsystem, TraceLevel traceLevel) {
        return getInstance(subsystem).getPrintWriter(traceLevel, false);
    }

    /**
     * Gets a printable writer object for the specified system and message level. This is the same
     * as <code>Trace.getInstance(subsystem).{@link #getPrintWriter(TraceLevel, boolean)}</code>.
     * 
     * @param subsystem the name of the subsystem for which to retrieve a trace module.
     * @param traceLevel the trace level for which to enable output.
     * @param nullable specifies whether the return value may be <code>null</code>.
     * @return the printable writer to which all output is sent.
     */
    public static PrintWriter getPrintWriter(String subsystem, TraceLevel traceLevel, boolean nullable) {
        return getInstance(subsystem).getPrintWriter(traceLevel, nullable);
    }

    /**
     * Hidden constructor for a concrete implementation.
     */
    protected Trace() {
    }

    /**
     * Gets the name of the subsystem associated with this trace module.
     * 
     * @return the subsystem name associated with this trace module.
     */
    public abstract String getSubsystem();

    /**
     * Returns whether the subsystem supports the given trace level. To reduce the overhead of
     * logging a message that will be filtered (not output) anyway, check the trace level with this
     * method prior to executing the relatively expensive log message method.
     * 
     * @param traceLevel the trace level of the message.
     * @return <code>true</code> if the subsystem supports the given trace level or
     *         <code>false</code> otherwise.
     */
    public abstract boolean isTraceLevelEnabled(TraceLevel traceLevel);

    /**
     * Returns whether the subsystem supports the given requestor and trace level. This is the same
     * as the {@link #isTraceLevelEnabled(TraceLevel)} call, except that a requestor object is
     * also provided that can influence the return value.
     * 
     * @param traceLevel the trace level of the message.
     * @param requestor the context object providing context for the message.
     * @return <code>true</code> if the subsystem supports the given trace level or
     *         <code>false</code> otherwise.
     */
    public abstract boolean isTraceLevelEnabled(TraceLevel traceLevel, Object requestor);

    /**
     * Logs the given message at the given trace level.
     * 
     * @param traceLevel the trace level of the message.
     * @param message the message to log.
     */
    public abstract void log(TraceLevel traceLevel, String message);

    /**
     * Logs the given message at the given trace level. The specified
     * <code>requestor</code> argument is the
     * same object passed into {@link #isTraceLevelEnabled(TraceLevel, Object)} before expensively
     * creating the <code>message</code> argument.
     * 
     * @param traceLevel the trace level of the message.
     * @param requestor the context object providing context for the message.
     * @param message the message to log.
     */
    public abstract void log(TraceLevel traceLevel, Object requestor, String message);

    /**
     * Logs the given message at the given trace level after replacing the parameters in the message
     * format with the given parameter value.
     * 
     * @param traceLevel the trace level of the message.
     * @param messageFormat the message format to log if tracing is enabled.
     * @param parameter the parameter for a message format with one reference.
     */
    public abstract void log(TraceLevel traceLevel, String messageFormat, Object parameter);

    /**
     * Logs the given message at the given trace level after replacing the parameters in the message
     * format with the given parameter value. The specified <code>requestor</code> argument is the
     * same object passed into {@link #isTraceLevelEnabled(TraceLevel, Object)} before expensively
     * creating the <code>messageFormat</code> or <code>parameter</code> arguments.
     * 
     * @param traceLevel the trace level of the message.
     * @param requestor the context object providing context for the message.
     * @param messageFormat the message format to log if tracing is enabled.
     * @param parameter the parameter for a message format with one reference.
     */
    public abstract void log(TraceLevel traceLevel, Object requestor, String messageFormat, Object parameter);

    /**
     * Logs the given message at the given trace level after replacing the parameters in the message
     * format with the given parameter values.
     * 
     * @param traceLevel the trace level of the message.
     * @param messageFormat the message format to log if tracing is enabled.
     * @param parameters the parameters for a message format with many references.
     */
    public abstract void log(TraceLevel traceLevel, String messageFormat, Object[] parameters);

    /**
     * Logs the given message at the given trace level after replacing the parameters in the message
     * format with the given parameter values. The specified <code>requestor</code> argument is the
     * same object passed into {@link #isTraceLevelEnabled(TraceLevel, Object)} before expensively
     * creating the <code>messageFormat</code> or <code>parameter</code> arguments.
     * 
     * @param traceLevel the trace level of the message.
     * @param requestor the context object providing context for the message.
     * @param messageFormat the message format to log if tracing is enabled.
     * @param parameters the parameters for a message format with many references.
     */
    public abstract void log(TraceLevel traceLevel, Object requestor, String messageFormat, Object[] parameters);

    /**
     * Logs the given message at the given trace level along with a stack trace for the given
     * exception.
     * 
     * @param traceLevel the trace level of the message.
     * @param message the message to log.
     * @param cause the exception for which the stack trace must be logged.
     */
    public abstract void log(TraceLevel traceLevel, String message, Throwable cause);

    /**
     * Logs the given message at the given trace level along with a stack trace for the given
     * exception. The specified <code>requestor</code> argument is the
     * same object passed into {@link #isTraceLevelEnabled(TraceLevel, Object)} before expensively
     * creating the <code>message</code>, or <code>cause</code> arguments.
     * 
     * @param traceLevel the trace level of the message.
     * @param requestor the context object providing context for the message.
     * @param message the message to log.
     * @param cause the exception for which the stack trace must be logged.
     */
    public abstract void log(TraceLevel traceLevel, Object requestor, String message, Throwable cause);

    /**
     * Logs the given message at the given trace level along with a stack trace for the given
     * exception after replacing the parameters in the message format with the given parameter
     * value.
     * 
     * @param traceLevel the trace level of the message.
     * @param messageFormat the message format to log if tracing is enabled.
     * @param parameter the parameter for a message format with one reference.
     * @param cause the exception for which the stack trace must be logged.
     */
    public abstract void log(TraceLevel traceLevel, String messageFormat, Throwable cause, Object parameter);

    /**
     * Logs the given message at the given trace level along with a stack trace for the given
     * exception after replacing the parameters in the message format with the given parameter
     * value. The specified <code>requestor</code> argument is the
     * same object passed into {@link #isTraceLevelEnabled(TraceLevel, Object)} before expensively
     * creating the <code>messageFormat</code>, <code>parameter</code>, or <code>cause</code>
     * arguments.
     * 
     * @param traceLevel the trace level of the message.
     * @param requestor the context object providing context for the message.
     * @param messageFormat the message format to log if tracing is enabled.
     * @param parameter the parameter for a message format with one reference.
     * @param cause the exception for which the stack trace must be logged.
     */
    public abstract void log(TraceLevel traceLevel, Object requestor, String messageFormat, Throwable cause,
            Object parameter);

    /**
     * Logs the given message at the given trace level along with a stack trace for the given
     * exception after replacing the parameters in the message format with the given parameter
     * values.
     * 
     * @param traceLevel the trace level of the message.
     * @param messageFormat the message format to log if tracing is enabled.
     * @param parameters the parameters for a message format with many references.
     * @param cause the exception for which the stack trace must be logged.
     */
    public abstract void log(TraceLevel traceLevel, String messageFormat, Throwable cause, Object[] parameters);

    /**
     * Logs the given message at the given trace level along with a stack trace for the given
     * exception after replacing the parameters in the message format with the given parameter
     * values. The specified <code>requestor</code> argument is the
     * same object passed into {@link #isTraceLevelEnabled(TraceLevel, Object)} before expensively
     * creating the <code>messageFormat</code>, <code>parameter</code>, or <code>cause</code>
     * arguments.
     * 
     * @param traceLevel the trace level of the message.
     * @param requestor the context object providing context for the message.
     * @param messageFormat the message format to log if tracing is enabled.
     * @param parameters the parameters for a message format with many references.
     * @param cause the exception for which the stack trace must be logged.
     */
    public abstract void log(TraceLevel traceLevel, Object requestor, String messageFormat, Throwable cause,
            Object[] parameters);

    /**
     * Gets a printable stream object for the specified message level.
     * <p>
     * This is the same as <code>{@link #getPrintStream(TraceLevel, boolean)}(traceLevel, false)</code>.
     * </p>
     * 
     * @param traceLevel the trace level for which to enable output.
     * @return the printable stream to which all output is sent.
     */
    public PrintStream getPrintStream(TraceLevel traceLevel) {
        return getPrintStream(traceLevel, false);
    }

    /**
     * Gets a printable stream object for the specified message level. The result is either an
     * object that writes to the subsystem whenever tracing is enabled for the specified message
     * level or <code>null</code> if tracing is not enabled for the specified message level
     * depending on the <code>nullable</code> argument.
     * 
     * @param traceLevel the trace level for which to enable output.
     * @param nullable specifies whether the return value may be <code>null</code> if tracing is not
     *            enabled for the specified trace level.
     * @return the printable stream to which all output is sent.
     */
    public abstract PrintStream getPrintStream(TraceLevel traceLevel, boolean nullable);

    /**
     * Gets a printable writer object for the specified message level.
     * <p>
     * This is the same as <code>{@link #getPrintWriter(TraceLevel, boolean)}(traceLevel, false)</code>.
     * </p>
     * 
     * @param traceLevel the trace level for which to enable output.
     * @return the printable writer to which all output is sent.
     */
    public PrintWriter getPrintWriter(TraceLevel traceLevel) {
        return getPrintWriter(traceLevel, false);
    }

    /**
     * Gets a printable writer object for the specified message level. The result is either an
     * object that writes to the subsystem whenever tracing is enabled for the specified message
     * level or <code>null</code> if tracing is not enabled for the specified message level
     * depending on the <code>nullable</code> argument.
     * 
     * @param traceLevel the trace level for which to enable output.
     * @param nullable specifies whether the return value may be <code>null</code> if tracing is not
     *            enabled for the specified trace level.
     * @return the printable writer to which all output is sent.
     */
    public abstract PrintWriter getPrintWriter(TraceLevel traceLevel, boolean nullable);

    /**
     * Adds a trace listener to be notified whenever the trace level output properties change.
     * 
     * @param traceListener the trace listener to add and notify whenever output states change.
     */
    public abstract void addTraceListener(TraceListener traceListener);

    /**
     * Removes a trace listener from the list of registered listeners.
     * 
     * @param traceListener the trace listener to remove and stop being notified whenever output
     *            states change.
     */
    public abstract void removeTraceListener(TraceListener traceListener);

    /**
     * Gets an array of registered trace listeners or a zero-length array if there are no trace
     * listeners.
     * 
     * @return the array of trace listeners registered on this trace module.
     */
    public abstract TraceListener[] getTraceListeners();

    /**
     * Gets the value of a trace local for the current trace module, or <code>null</code> if it has
     * not been set.
     * 
     * @param traceLocal the trace local whose current trace-specific value is to be returned.
     * @return the current trace-specific value of the trace local.
     */
    public Object getTraceLocal(TraceLocal traceLocal) {
        // Reads without the lock. It takes one snapshot of the field and uses it only, so a
        // concurrent grow cannot change the array in the middle of the lookup.
        Object[] traceLocals = this.traceLocals;
        if (traceLocals == null) {
            return null;
        }

        int index = traceLocal.getTraceLocalIndex();
        // traceLocals is known to be non-null here, so length is just the array length.
        int length = (traceLocals != null ? traceLocals.length : 0);
        // An index beyond the array means the local was never set on this trace, so the result
        // matches the unset case.
        if (length <= index) {
            return null;
        }
        return traceLocals[index];
    }

    /**
     * Sets the value of a trace local for this trace.
     * 
     * @param traceLocal the trace local for which to set the current trace's trace-specific value.
     * @param value the value to be stored in the current trace's trace-local copy.
     */
    public void setTraceLocal(TraceLocal traceLocal, Object value) {
        // The lock is static, so writers on every trace instance are serialized against each
        // other.
        synchronized (traceLocalsLock) {
            // Grow the array just enough to hold the index, keeping existing values.
            int index = traceLocal.getTraceLocalIndex();
            int length = (traceLocals != null ? traceLocals.length : 0);
            if (index >= length) {
                // Grows to exactly index plus one, with no extra room. For example, index 4 on a
                // length-2 array gives a new length of 5 and copies elements 0 and 1.
                int nlength = index + 1;
                Object[] ntraceLocals = new Object[nlength];
                if (length > 0) {
                    System.arraycopy(traceLocals, 0, ntraceLocals, 0, length);
                }
                // The new array is published only after the copy, so readers see either the old
                // array or the complete new one.
                traceLocals = ntraceLocals;
            }
            traceLocals[index] = value;
        }
    }

    /**
     * Returns the latent trace context object from the trace layer. If the trace layer provides
     * none, a context that does nothing is returned.
     * 
     * @return an instance of {@link LatentTraceContext} from the trace layer, never
     *         <code>null</code>.
     */
    public static LatentTraceContext getLatentTraceContext() {
        TraceManager traceManager = TraceManager.getInstance();
        if (traceManager == null) {
            // Defend against a missing trace manager.
            return NullLatentTraceContext.getInstance();
        }
        LatentTraceContext latentTraceContext = null;
        try {
            // Any failure from the manager is logged through TraceTrace and the code falls back to
            // the null context. The caller never sees an exception.
            latentTraceContext = traceManager.getLatentTraceContext();
        } catch (Throwable unexpected) {
            // this is an unexpected error but we can't trace it since there is no latent trace
            // context... use our TraceTrace mechanism to signal that this is wrong
            TraceTrace.log(TraceLevel.ERROR, "unexpected", unexpected);
        }
        return (latentTraceContext == null ? NullLatentTraceContext.getInstance() : latentTraceContext);
    }

    /**
     * Stores the empty trace listener array as a constant.
     */
    protected static final TraceListener[] traceListeners0 = new TraceListener[0];

    /**
     * Implements {@link TraceLocal} support. This are the trace locals local to the subsystem
     * associated with the trace module.
     */
    private Object[] traceLocals;

    /**
     * Locks access to the trace locals.
     */
    private static final Object traceLocalsLock = new Object() {
    };
}
