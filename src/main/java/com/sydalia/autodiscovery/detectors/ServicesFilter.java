/*
 * Collects service name patterns, an optional delimiter and an optional command filter. It writes
 * them as filter text whose first line is SERVICE_NAME_FILTER followed by each quoted pattern,
 * e.g. SERVICE_NAME_FILTER "sql.*".
 */
package com.sydalia.autodiscovery.detectors;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ServicesFilter
{
    /**
     * Duplicate patterns collapse in this set, and toString writes them in the unspecified HashSet
     * order.
     */
    Set<String> m_servicesPatterns = new HashSet<String>();
    private String m_delimiter = null;
    private String m_commandFilterRegex = null;
    public static final String SERVICE_NAME_FILTER = "SERVICE_NAME_FILTER";
    public static final String COMMAND_FILTER = "COMMAND_FILTER";

	
    public void addServicePattern(String servicePattern)
    {
        m_servicesPatterns.add(servicePattern);
    }

    public void setDelimiter(String delimiter)
    {
        m_delimiter = delimiter;
    }
    
    public void setCommandFilter(String filter)
    {
       m_commandFilterRegex = filter;      
    }

    
    public Set<String> getServicesPatterns()
    {
        return m_servicesPatterns;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(SERVICE_NAME_FILTER);
        Iterator<String> iter = m_servicesPatterns.iterator();
        while (iter.hasNext())
        {
            buf.append(" \"" + iter.next() + "\"");
        }

        // The DELIMITER and COMMAND_FILTER lines are written only when set, so a filter with no
        // patterns still yields the bare keyword SERVICE_NAME_FILTER.
        if (m_delimiter != null)
        {
            buf.append("\nDELIMITER ");
            buf.append(m_delimiter);
        }
        
        if (m_commandFilterRegex != null)
        {
            buf.append("\n" + COMMAND_FILTER + " ");
            buf.append(m_commandFilterRegex);
        }
        return buf.toString();
    }

    public String getDelimiter()
    {
        // Without an explicit delimiter, a comma is reported.
        if (m_delimiter == null)
        {
            return ",";
        }
        else
        {
            return m_delimiter;
        }

    }
    
    public String getCommandFilter(){
       return m_commandFilterRegex;
    }

    public boolean isEmpty()
    {
        return m_servicesPatterns.isEmpty();
    }
    

}
