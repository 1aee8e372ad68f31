package com.sydalia.javaperf.runtime;

import java.lang.ref.SoftReference;

/**
 *  A <code>SoftReference</code> registered with the shared
 *  <code>ManagedReferenceQueue</code>.
 */
class ManagedSoftReference extends SoftReference implements ManagedReference
{
    /**
     *  Constructs a new <code>ManagedSoftReference</code>.
     */
    public ManagedSoftReference(Object referent)
    {
        // Registers with the shared queue so its thread sees this reference once it is cleared.
        super(referent, ManagedReferenceQueue.getInstance());
    }

    /**
     * Nothing is held beyond the referent, so release has no work to do.
     */
    public void release()
    {
        return;
    }

}
