package com.sydalia.javaperf.trace;

/**
 * Defines an instance of {@link LatentTraceContext} that does nothing.
 */
final class NullLatentTraceContext implements LatentTraceContext {
    /**
     * Constructs an instance of {@link NullLatentTraceContext}. Hidden constructor.
     */
    private NullLatentTraceContext() {
        // Nothing to do.
    }

    /* @see LatentTraceContext#push() */
    public void push() {
        // Nothing to do.
    }

    /* @see LatentTraceContext#pop() */
    public void pop() {
        // Nothing to do.
    }

    /**
     * Gets the singular instance of {@link NullLatentTraceContext}. This object is immutable and
     * safe to share concurrently by multiple threads.
     * 
     * @return the singular instance of {@link NullLatentTraceContext}.
     */
    public static NullLatentTraceContext getInstance() {
        // Returns the same shared, stateless instance every time, so callers can compare it by
        // identity.
        return instance;
    }

    private static final NullLatentTraceContext instance = new NullLatentTraceContext();
}
