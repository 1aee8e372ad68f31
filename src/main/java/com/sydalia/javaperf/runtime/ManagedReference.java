package com.sydalia.javaperf.runtime;

/**
 *  This interface extends reference implementations with a method that is
 *  invoked by an instance of <code>ManagedReferenceQueue</code> when one
 *  of its threads <code>dequeues</code> the reference.  This method should
 *  free any memory or resources associated with the reference.
 */
interface ManagedReference
{
    /**
     *  Performs any actions required when the collector enques the
     *  reference.
     */
    public void release();

}
