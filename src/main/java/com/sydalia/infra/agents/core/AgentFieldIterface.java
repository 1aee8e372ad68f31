/*
 * Adapts agents to the enhanced list's field lookup. Each list element is cast to an agent, which
 * is asked for the named field value, with the alerts flag given at construction passed along.
 */
package com.sydalia.infra.agents.core;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.shared.util.collection.EnhancedListFieldInterface;
import com.sydalia.shared.util.exception.PssInternalException;

public class AgentFieldIterface implements EnhancedListFieldInterface
{
	private boolean m_specialHandleAlerts;



	public AgentFieldIterface(boolean specialHandleAlerts)
	{
		m_specialHandleAlerts = specialHandleAlerts;
	}

	
	public String getFieldValue(Object listElement, String fieldName) throws PssInternalException
	{
		AgentWithStatus agent = (AgentWithStatus)listElement;
		return agent.getFieldValue(fieldName, m_specialHandleAlerts);
	}
	
}
