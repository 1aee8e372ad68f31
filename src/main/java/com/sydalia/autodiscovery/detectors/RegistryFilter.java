/*
 * Holds registry key patterns, a flag for whether values should be fetched, and an optional
 * delimiter, and renders them as filter text. For example, one pattern Foo with values on gives
 * REG_KEY_FILTER "Foo" followed by a GET_REG_VALUES 1 line.
 */
package com.sydalia.autodiscovery.detectors;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RegistryFilter 
{
    Set<String> m_registryKeyPatterns = new HashSet<String>();
    private boolean m_getRegistryValues = false;
    private String m_delimiter = null;

    public RegistryFilter(boolean getRegistryValues) 
    {
	 m_getRegistryValues = getRegistryValues;
    }

    public void addRegistryKeyPattern(String registryKeyPattern)
    {
	m_registryKeyPatterns.add(registryKeyPattern);
    }

    public void setDelimiter(String delimiter)
    {
        m_delimiter = delimiter;
    }

    public boolean shouldGetRegistryValues()
    {
	return m_getRegistryValues;
    }

    public Set<String> getRegistryKeyPatterns()
    {
	// Returns the field itself, so callers' changes alter this filter.
	return m_registryKeyPatterns;
    }

    public String toString()
    {
	StringBuffer buf = new StringBuffer();
	buf.append("REG_KEY_FILTER");
	
	Iterator<String> iter = m_registryKeyPatterns.iterator();
	while (iter.hasNext())
	{
	    // Patterns appear in HashSet iteration order, which is unspecified.
	    buf.append(" \"" + iter.next() + "\"");
	}

	if(!shouldGetRegistryValues()){
            buf.append("\nGET_REG_VALUES 0");
	}
	else{
            buf.append("\nGET_REG_VALUES 1");
	}
        
        // The DELIMITER line is written only when a delimiter was set explicitly, even though
        // getDelimiter reports a comma by default.
        if (m_delimiter != null)
        {
	    buf.append("\nDELIMITER ");
	    buf.append(m_delimiter);   
        }
        
	return buf.toString();
    }
     public String getDelimiter(){
        if(m_delimiter == null){
            return ",";
        }
        else{
            return m_delimiter;
        }
    
    }
    
    public boolean isEmpty()
    {
        return m_registryKeyPatterns.isEmpty();
    }

}
