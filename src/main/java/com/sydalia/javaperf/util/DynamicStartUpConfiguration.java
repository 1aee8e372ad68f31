/*
 * Builds a dynamic-mode start-up configuration for a hook class, storing the class name under
 * "class" and its class loader under "class.loader". getProperties hands out a copy, so callers
 * cannot alter the stored map.
 */
package com.sydalia.javaperf.util;

import java.util.HashMap;
import java.util.Map;

public final class DynamicStartUpConfiguration extends StartUpConfiguration {
    private static final long serialVersionUID = 1L;

    public DynamicStartUpConfiguration(final Class hookClass) {
        super(StartUpMode.DYNAMIC);
        properties.put("class", hookClass.getName());
        properties.put("class.loader", hookClass.getClassLoader());
    }

    public Map getProperties() {
        return new HashMap(properties);
    }

    private final Map properties = new HashMap();
}
