package com.sydalia.javaperf.runtime;

/**
 *  Provides an interface to method context information.
 */
public interface MetricsClassContext
{
    /**
     *  Method getConditional.
     *
     *  @param instance [type=InstrumentedClassInstanceHandle]
     *  @param method [type=int]
     *  @param calleeConditionalType [type=CalleeConditionalType]
     */
    public boolean getConditional(InstrumentedClassInstanceHandle instance, int method, CalleeConditionalType calleeConditionalType);

    /**
     *  Method getRawConditional.
     *
     *  @param instance [type=InstrumentedClassInstanceHandle]
     *  @param method [type=int]
     *  @param calleeConditionalType [type=CalleeConditionalType]
     */
    public byte getRawConditional(InstrumentedClassInstanceHandle instance, int method, CalleeConditionalType calleeConditionalType);

    /**
     *  Method getConditional.
     *
     *  @param instance [type=InstrumentedClassInstanceHandle]
     *  @param method [type=int]
     *  @param call [type=int]
     *  @param callerConditionalType [type=CallerConditionalType]
     */
    public boolean getConditional(InstrumentedClassInstanceHandle instance, int method, int call, CallerConditionalType callerConditionalType);

    /**
     *  Method getRawConditional.
     *
     *  @param instance [type=InstrumentedClassInstanceHandle]
     *  @param method [type=int]
     *  @param call [type=int]
     *  @param callerConditionalType [type=CallerConditionalType]
     */
    public byte getRawConditional(InstrumentedClassInstanceHandle instance, int method, int call, CallerConditionalType callerConditionalType);

}
