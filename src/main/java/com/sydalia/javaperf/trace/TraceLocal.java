package com.sydalia.javaperf.trace;

/**
 * Implements trace-local instances. {@link TraceLocal} instances are similar to
 * <code>static Trace</code> objects except their values are stored on a per-trace basis.
 * 
 * @see java.lang.ThreadLocal
 */
public final class TraceLocal {
    /**
     * Allocates a unique index.
     */
    private static int allocateTraceLocalIndex() {
        // The array serves as both lock and counter. Indexes start at 0, go up by one for every
        // TraceLocal ever created, and are never reused.
        synchronized (traceLocalIndexQueue) {
            return traceLocalIndexQueue[0]++;
        }
    }

    /**
     * Returns the value in the given trace's copy of this trace-local variable, or
     * <code>null</code> if it has not been set.
     * 
     * @param trace the trace on which to get the trace-local value.
     * @return the current trace's value of this trace-local.
     */
    public Object get(Trace trace) {
        // Returns null both when the value was never set and when it was set to null.
        return trace.getTraceLocal(this);
    }

    /**
     * Sets the given trace's copy of this trace-local variable to the specified value.
     * 
     * @param trace the trace on which to set the trace-local value.
     * @param value the value to be stored in the current trace's copy of this trace-local.
     */
    public void set(Trace trace, Object value) {
        trace.setTraceLocal(this, value);
    }

    /**
     * Gets a unique index for this trace local.
     */
    int getTraceLocalIndex() {
        return traceLocalIndex;
    }

    /**
     * Constructs a new unique trace local variable.
     */
    public TraceLocal() {
        // Every new instance takes up a slot, which can grow the locals array on each Trace that
        // sets it.
        this.traceLocalIndex = allocateTraceLocalIndex();
    }

    /**
     * Holds the next free trace local index and serves as the lock for allocating it.
     */
    private static final int[] traceLocalIndexQueue = new int[1];

    /**
     * The trace local index for the trace local.
     */
    private final int traceLocalIndex;
}
