/*
 * Holds the single runtime configuration, created and registered with the configuration framework
 * during class initialization. Each reload first removes all resources, so a reload reflects only
 * the resources passed in and none left from before.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.util.Configuration;

import java.util.Collection;

/**
 * Configuration of the RuntimeAgent.
 */
public class RuntimeConfiguration extends Configuration {
    public static RuntimeConfiguration getInstance() {
        return instance;
    }

    private RuntimeConfiguration() {
    }

    public void reset() {
        removeAllResources();
    }

    /**
     * Clearing before the superclass reload means resources dropped from the new collection do not
     * linger.
     */
    protected void reload(Collection resources) {
        reset();
        super.reload(resources);
    }

    private static Trace trace = Trace.getInstance(RuntimeConfiguration.class);

    // ////////////////////////////////////////////////////////////////////////
    // Private
    // ////////////////////////////////////////////////////////////////////////

    private static final RuntimeConfiguration instance = new RuntimeConfiguration();

    static {
        instance.register();
    }
}
