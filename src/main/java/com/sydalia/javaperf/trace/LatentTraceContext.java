package com.sydalia.javaperf.trace;

/**
 * Used to signal between activities to allow traces to reflect causality.
 * <p>
 * Provides methods to allow latent traces to keep track of the latent activity that caused them.
 * When the trace subsystem traces an operation on behalf of another subsystem, it must make sure
 * that all activity under the trace callback is associated with the outer trace operation. The only
 * place where this should be done directly is within the trace subsystem itself.
 * </p>
 */
public interface LatentTraceContext {
    /**
     * Associates the current thread with the latent context. The latent context is pushed into the
     * thread of control and the functions treated as inside the latent context until the next push
     * operation.
     */
    public void push();

    /**
     * Dissociates the current thread from the latent context, popping it from the real thread and
     * returning interpretation to outside the latent context.
     */
    public void pop();

}
