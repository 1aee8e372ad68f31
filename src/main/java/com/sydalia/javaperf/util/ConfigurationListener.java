/*
 * A callback that a Configuration invokes, passing itself, whenever it fires a change.
 */
package com.sydalia.javaperf.util;

public interface ConfigurationListener {
    public void configurationChanged(Configuration configuration);
}
