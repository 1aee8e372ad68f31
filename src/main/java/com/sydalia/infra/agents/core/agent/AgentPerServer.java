/*
 * Models an agent that covers a whole server and gathers any number of monitored instances, one
 * per call to addMonitoredInstance. Two maps keyed by instance id hold the instance names and
 * technology codes, and every add or remove touches both so they stay in step. The key set serves
 * as the related ids, and the sorted names form the display name; both feed the XML listing.
 * Queries send INSTANCE_ID as "NULL" so they are not tied to one instance.
 * isTemplateRelatedAndUpdate may shrink both maps.
 */
package com.sydalia.infra.agents.core.agent;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlStreamWriter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

public class AgentPerServer extends AgentWithStatus
{
    public static final String RELATED_INSTANCES_IDS = "RELATED_INSTANCES_IDS";
    
	/**
	 * Adding the same instance id twice overwrites the earlier name and technology.
	 */
	private HashMap <Integer, String> m_instancesNames = new HashMap <Integer, String> ();
	private HashMap <Integer, TechnologyCode> m_instancesTechnologies = new HashMap <Integer, TechnologyCode> ();
	
	
	@Override
	public Collection <Integer> getRelatedInstancesIds () throws PssInternalException
	{
		// Returns the map's live key view, so later removals by removeTemplates show through it.
		return (m_instancesNames.keySet ());
	}
	
	
	public void addMonitoredInstance (Parameters row) throws PssInternalException
	{
		int instanceId;
		String instanceName;
		String technology;
		TechnologyCode technologyCode;
		
		instanceId = row.getParameterValueAsInteger ("INSTANCE_ID", true);
		instanceName = row.getParameterValue ("INSTANCE_NAME", true);
		technology = row.getParameterValue ("TECHNOLOGY_CODE", true);
		m_instancesNames.put (instanceId, instanceName);
		// The technology text from the row is turned into a TechnologyCode through the registered
		// products before it is stored.
		technologyCode = RegisteredProducts.getInstance ().produceTechnology (technology);
		m_instancesTechnologies.put (instanceId, technologyCode);
	}
	
	
	@Override
	protected Parameters getAgentQueryParameters () throws PssInternalException
	{
		Parameters queryParameters;
		
		queryParameters = super.getAgentQueryParameters ();
		// The literal text "NULL" is sent, not a Java null.
		queryParameters.setParameter ("INSTANCE_ID", "NULL");
		
		return (queryParameters);
	}
	
	
	@Override
	protected String listAgentAdditional (boolean alwaysIncludeInstance) throws PssInternalException
	{
		StringBuilder result;
		String relatedIds;
		
		result = new StringBuilder ();
        // INSTANCE_NAME and an empty ENVIRONMENT_NAME are emitted only on request. These instance
        // elements precede the parent's XML, which is the reverse of the order in
        // AgentPerInstance.
        if (alwaysIncludeInstance)
        {
            result.append (XmlStreamWriter.getXmlElement ("INSTANCE_NAME", getDisplayInstanceName (), null, false));
            result.append (XmlStreamWriter.getXmlElement ("ENVIRONMENT_NAME", "", null, false));
        }
		relatedIds = new EnhancedSet <Integer> (m_instancesNames.keySet ()).toNiceString ();
		result.append (XmlStreamWriter.getXmlElement (RELATED_INSTANCES_IDS, relatedIds, null, false));
		result.append (super.listAgentAdditional (alwaysIncludeInstance));
		
		return (result.toString ());
	}
	
	
    @Override
    public String getFieldValue (String fieldName, boolean specialHandleAlerts) throws PssInternalException
    {
        if (fieldName.equals ("INSTANCE_NAME"))
            return (getDisplayInstanceName ());
        else
            return (super.getFieldValue (fieldName, specialHandleAlerts));
    }
    

	@Override
    public String getDisplayInstanceName () 
	{
	    LinkedList <String> instances;
	    
	    instances = new LinkedList <String> ();
	    instances.addAll (m_instancesNames.values ());
	    // Names are sorted so the display text does not depend on HashMap order; for example
	    // "beta" and "alpha" render in the order alpha, beta.
	    Collections.sort (instances);
	    
	    return (new EnhancedSet <String> (instances).toNiceString ());
	}

	
    @Override
    public boolean isTemplateRelatedAndUpdate () throws PssInternalException
    {
        TechnologyCode technologyCode;
        String instanceName;
        LinkedList <Integer> templatesIds;
        
        // An agent with no instances is never treated as a template.
        if (m_instancesNames.size () == 0)
            return (false);
        
        // Template ids are collected first and removed after the loop, because removing from the
        // map while iterating its key set would throw ConcurrentModificationException.
        templatesIds = new LinkedList <Integer> ();
        for (Integer instanceId : m_instancesNames.keySet ())
        {
            instanceName = m_instancesNames.get (instanceId);
            technologyCode = m_instancesTechnologies.get (instanceId);
            if (I3Instance.isTemplateInstance (instanceName, technologyCode))
                templatesIds.add (instanceId);
        }
        
        // Returns true only when every instance is a template, and then the maps are left
        // untouched. With 3 instances of which 1 is a template, that one is removed from both
        // maps, 2 remain, and the result is false.
        if (templatesIds.size () == m_instancesNames.size ())
            return (true);
        else
        {
            removeTemplates (templatesIds);
            return (false);
        }
    }

    
    private void removeTemplates (LinkedList <Integer> templatesIds)
    {
        for (Integer templateId : templatesIds)
        {
            m_instancesNames.remove(templateId);
            m_instancesTechnologies.remove(templateId);
        }
    }
}
