/*
 * Represents one registry key by name, with its values mapped from value name to value data. Two
 * keys are equal only when both the name and the whole value map are equal.
 */
package com.sydalia.autodiscovery.detectors;

import java.util.HashMap;
import java.util.Map;

public class RegistryKey
{

    private String m_name;

    //The value name is the key.
    private Map<String, String> m_registryValues;

    public RegistryKey(String name)
    {
        m_name = name;
        m_registryValues = new HashMap<String, String>();
    }

    public void addRegistryValue(String value, String values)
    {
        // Adding a value name that already exists replaces its data.
        m_registryValues.put(value, values);
    }

    public String getRegistryValue(String registryValue){
        return m_registryValues.get(registryValue);
    }

    public String getName()
    {
        return m_name;
    }

    public Map<String, String> getRegistryValues()
    {
        return m_registryValues;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean rc = false;
        if (obj instanceof RegistryKey)
        {
            final RegistryKey newRegistryKey = (RegistryKey) obj;
            // A null name on this key makes equals throw NullPointerException.
            if (m_name.equals(newRegistryKey.getName())
                            && m_registryValues.equals(newRegistryKey.getRegistryValues()))
            {
                rc = true;
            }

        }
        return rc;
    }

    @Override
    public int hashCode()
    {
        // The hash is taken from the toString text, which holds the name and the value map.
        return this.toString().hashCode();
    }

    @Override
    public String toString()
    {
        return "Registry key name: " + m_name + " Values:" + m_registryValues;
    }
}
