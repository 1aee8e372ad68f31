package com.sydalia.javaperf.integration.runtime;

import com.sydalia.javaperf.trace.TraceTrace;

/**
 * Listener that, once the integration class loaders are available, loads the
 * implementation of an extension through the J2EEClassLoader (its static
 * getInstance()) and hands it to setInstance().
 * <p>
 * The implementation class defaults to the extension naming of the J2EEClassLoader
 * (a.b.Foo gives a.b.ext.FooImpl); subclasses may name another one.
 */
public abstract class ExtensionImplementationAdapter implements IntegrationClassLoaderListener {

  // ---------------------------------------------------------------------------
  //  Constructors
  // ---------------------------------------------------------------------------

    protected ExtensionImplementationAdapter(Class providerClass) {
        this.providerClass = providerClass;
    }

  // ---------------------------------------------------------------------------
  //  IntegrationClassLoaderListener Methods
  // ---------------------------------------------------------------------------

    /**
     * A failure to load the implementation is traced and leaves setInstance uncalled.
     */
    public void classLoadersAvailable() {
        try {
            Object instance = J2EEClassLoader.getExtensionImplementation(getExtensionImplementationClassName());

            setInstance(instance);
        } catch (Throwable unexpected) {
            TraceTrace.unexpected(this, unexpected);
        }
    }

  // ---------------------------------------------------------------------------
  //  Extension Methods
  // ---------------------------------------------------------------------------

    protected String getExtensionImplementationClassName() {
        return J2EEClassLoader.getExtensionImplementationClassName(providerClass);
    }

    protected abstract void setInstance(Object instance);

  // ---------------------------------------------------------------------------
  //  Private Members
  // ---------------------------------------------------------------------------

    private final Class providerClass;
}
