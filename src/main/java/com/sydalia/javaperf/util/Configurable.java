package com.sydalia.javaperf.util;

/**
 * The Configurable interface is used by classes that can be configured by
 * specifying a Configuration object.
 */
public interface Configurable
{
    /**
     * Sets the configuration used to configure this object.
     * 
     * @param config The configuration.
     */
    public void setConfiguration(Configuration config);

} // interface Configurable
