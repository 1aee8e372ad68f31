package com.sydalia.javaperf.runtime;

/**
 * Parameters that are used in construction of an instrumentedClassInstanceHandle.
 */
public final class InstrumentedClassInstanceHandleParameters {

    /**
     * Get the classLoader bootstrap flag. This is <code>true</code> when the instrumented class has been
     * loaded by the bootstrap classloader.
     */
    public boolean isBootstrapClass() {
        return bootstrapClass;
    }

    /**
     * Set the classLoader bootstrap flag.
     *
     * @param bootstrapClass this is <code>true</code> when the instrumented class has been
     *                       loaded by the bootstrap classloader.
     * @see #isBootstrapClass()
     */
    public void setBootstrapClass(boolean bootstrapClass) {
        this.bootstrapClass = bootstrapClass;
    }

    /**
     * Defaults to false until it is set.
     */
    private boolean bootstrapClass;

}
