package com.sydalia.javaperf.runtime;

/**
 * A runtime plug-in implementation that does nothing by default.</p>
 *
 */
public abstract class AbstractRuntimePlugIn extends RuntimePlugIn
{
    /**
     * Constructor for extending classes</p>
     */
    protected AbstractRuntimePlugIn()
    {
    }
}
