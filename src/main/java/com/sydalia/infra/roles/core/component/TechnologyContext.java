/*
 * Parses a semicolon-separated list of technology ids into a lookup of technology resources. A
 * lone "*" token stands for every technology. The constructor stores the string and the partial
 * flag and parses at once, so contains, anyTechnology and toTechnologyResources all read state
 * fixed at construction.
 */
package com.sydalia.infra.roles.core.component;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceTechnology;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Responsible for managing technology resource context
 * 
 */
public class TechnologyContext 
{		
	/**
	 * Keyed by each resource's getKeyValue, not by the raw token, so tokens that resolve to the
	 * same key collapse into one entry.
	 */
	private HashMap<String, ResourceTechnology> m_technologies = new HashMap<String, ResourceTechnology>();
	private String m_technologiesContext;
	private boolean m_anyTechnology;
	private boolean m_partial;
		 
	private static final String DELIMITER = ";";


	/**
	 * Class constructor 
	 **/
	public TechnologyContext(String technologiesContext, boolean partial) throws PssInternalException
	{
		m_technologiesContext = technologiesContext;
		m_anyTechnology = false;
		m_partial = partial;
		setTechnologies();
	}
	
	private void setTechnologies() throws PssInternalException
	{
		// StringTokenizer skips empty tokens, so an empty or ";;" context yields no technologies
		// and contains returns false for every argument.
		StringTokenizer technologiesTokenizer = new StringTokenizer(m_technologiesContext, DELIMITER);
		while (technologiesTokenizer.hasMoreTokens())
		{
			String technology = technologiesTokenizer.nextToken();
			// A "*" token stops parsing at once: for "A;*;B" the map keeps only A's resource, B is
			// never looked up, and the wildcard flag becomes true.
			if (technology.equals("*"))
			{
				m_anyTechnology = true;
				break;
			}				
			ResourceTechnology resourceTechnology = (ResourceTechnology)ResourceTypeTechnology.getInstance().getResourceById(technology);
			m_technologies.put(resourceTechnology.getKeyValue(), resourceTechnology);
		}
	}
	
	public boolean contains(String technology)
	{
		if (m_anyTechnology)
		{
			return true;
		}

		// The argument must match a stored resource's key value.
		return m_technologies.containsKey(technology);
	}

	public boolean anyTechnology()
	{
		return m_anyTechnology;
	}
	
	public boolean checkPartial()
	{
		return m_partial;
	}
	
	public LinkedList<Resource<?>> toTechnologyResources() throws PssInternalException 
	{
		if (m_anyTechnology)
		{
			// With the wildcard, the full technology list from the resource type is returned
			// rather than any entries parsed before the "*".
			return ResourceTypeTechnology.getInstance().getResources();
		}
		
		return new LinkedList<Resource<?>>(m_technologies.values());		
	}
}
