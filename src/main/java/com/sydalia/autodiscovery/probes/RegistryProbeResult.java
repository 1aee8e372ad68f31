package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.detectors.RegistryKey;
import com.sydalia.autodiscovery.detectors.RegistryKeys;

/**
 * This data model holds the results of a registry probe.	
 */
public class RegistryProbeResult implements ProbeResult {
    private RegistryKeys m_registryKeys;

    public RegistryProbeResult() {
        m_registryKeys = new RegistryKeys();
    }

    /**
     * Adding the same key name again reuses that key and adds one more value to it, not a second
     * key.
     */
    public void addRegistryKey(String name, String value, String values) {
            RegistryKey key = m_registryKeys.getOrCreateRegistryKey(name);
            key.addRegistryValue(value, values);
    }

    public RegistryKey getRegistryKey(String registryKey) {
        return m_registryKeys.getRegistryKey(registryKey);
    }

    public RegistryKeys getRegistryKeys() {
    	return m_registryKeys;
    }
    
    /**
     * Returns a string with detailed details of registry probe result.
     * @return message with registry probe result.
     */
    public String toString() {
        return m_registryKeys.toString();
    }


}
