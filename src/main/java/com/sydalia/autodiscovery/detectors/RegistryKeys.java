/*
 * Stores registry keys by their exact name and creates them on demand. Repeated calls with one
 * name return the same RegistryKey, so values accumulate in it.
 */
package com.sydalia.autodiscovery.detectors;

import com.sydalia.shared.util.string.EnhancedString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RegistryKeys 
{
    private Map<String, RegistryKey> m_registryKeys = new HashMap<String, RegistryKey> ();


    public RegistryKey getOrCreateRegistryKey(String registryKeyName)
    {
        RegistryKey registryKey = m_registryKeys.get(registryKeyName);

        if (registryKey == null)
        {
            registryKey = new RegistryKey(registryKeyName);
            m_registryKeys.put(registryKeyName, registryKey);
        }

        return registryKey;
    }

    public RegistryKey getRegistryKey(String registryKeyName)
    {
        return m_registryKeys.get(registryKeyName);
    }

    
    /**
     * Matching is whole-name equality ignoring case, with no wildcards: "Software" finds
     * "SOFTWARE" but not "SOFTWARE\Foo". Returns null, not an empty array, when nothing matches.
     */
    public RegistryKey[] getRegistryKeyByPattern(String registryKeyNamePattern)
    {
    	RegistryKey[] rcRegistryKeys = null;
    	List<RegistryKey> registryKeys = new ArrayList<RegistryKey>();
    	String loweredCasePattern=EnhancedString.lower(registryKeyNamePattern);
    	RegistryKey regKey;
    	// Scans every stored name, so the cost grows with the number of keys.
    	for(Iterator<String> iter = m_registryKeys.keySet().iterator(); iter.hasNext() ;)
    	{
    		String registryKeyName=iter.next();
    	    if(registryKeyName.equalsIgnoreCase(loweredCasePattern))
    	    {
    	    	regKey = m_registryKeys.get(registryKeyName);
    	        registryKeys.add(regKey);
		}
	    }
	    if (registryKeys.size() > 0)
	    {
    		rcRegistryKeys = new RegistryKey[registryKeys.size()];
    		rcRegistryKeys = registryKeys.toArray(rcRegistryKeys);
    	}
    	
    	return rcRegistryKeys;
    }


    @Override
    public String toString(){
        return m_registryKeys.toString();
    }

}
