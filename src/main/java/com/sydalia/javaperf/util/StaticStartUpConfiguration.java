/*
 * STATIC start-up configuration whose properties expose only the class loader that loaded this
 * class.
 */
package com.sydalia.javaperf.util;

import java.util.HashMap;
import java.util.Map;

public final class StaticStartUpConfiguration extends StartUpConfiguration {

    // Constructors ////////////////////////////////////////////////////////////

    public StaticStartUpConfiguration() { super(StartUpMode.STATIC); }

    // Query Operations ////////////////////////////////////////////////////////

    public Map getProperties() {
        // A new map is built on each call, with the single key class.loader.
        final Map properties = new HashMap();
        
        properties.put("class.loader", getClass().getClassLoader());

        return properties;
    }

    // Interface Serializable //////////////////////////////////////////////////

    private static final long serialVersionUID = 1;

}
