/*
 * Holds the RegistryFilter given to a registry probe as its parameters. Key patterns, the
 * emptiness check and the string form all come from that filter.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.detectors.RegistryFilter;

/**
 * This class holds the registry filter used as the parameters
 * of a registry probe, with filtration on registryKeyPattern
 */
public class RegistryProbeParams implements ProbeParams {
    private RegistryFilter m_registryFilter;

    public RegistryProbeParams() {
        // RegistryProbeParser later reads this filter's delimiter and its shouldGetRegistryValues
        // flag to split the probe output.
        m_registryFilter = new RegistryFilter(true);
    }

    public RegistryProbeParams(RegistryFilter registryFilter) {
        m_registryFilter = registryFilter;
    }

    public void addRegistryKeyPattern(String registryKeyPattern) {
        m_registryFilter.addRegistryKeyPattern(registryKeyPattern);
    }

    public void setRegistryFilter(RegistryFilter registryFilter) {
        m_registryFilter = registryFilter;
    }

    public String toString() {
        return m_registryFilter.toString();
    }

    public RegistryFilter getRegistryFilter() {
    	return m_registryFilter;
    }
    
    public boolean isEmpty() {
        return m_registryFilter.isEmpty();
    }   
}
