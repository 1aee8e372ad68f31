package com.sydalia.infra.tree.core;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedHashMap;

/**
 * Collects the instances of the tree for TreeNodeRoot.getInstances. The instances list query gives
 * one row (one I3Instance) per app tier link; when joining, the rows of one instance become a
 * single copy holding all its links. Template instances are left out unless included.
 */
public class GetInstancesOptions
{
	private boolean m_joinMultipleApptiers;
	private boolean m_includeTemplate;
	private I3Instances m_instances = new I3Instances();
	private LinkedHashMap<Integer, I3Instance> m_joined = new LinkedHashMap<Integer, I3Instance>();

	public GetInstancesOptions(boolean joinMultipleApptiers, boolean includeTemplate)
	{
		m_joinMultipleApptiers = joinMultipleApptiers;
		m_includeTemplate = includeTemplate;
	}

	public void add(I3Instance instance) throws PssInternalException
	{
		if (!m_includeTemplate && instance.isTemplateInstance())
			return;

		if (!m_joinMultipleApptiers)
		{
			m_instances.add(instance);
			return;
		}

		I3Instance joined = m_joined.get(instance.getId());
		if (joined == null)
		{
			// A copy, so the links added below do not change the loaded instance.
			joined = new I3Instance(instance);
			m_joined.put(instance.getId(), joined);
			m_instances.add(joined);
		}
		else
		{
			joined.addEnvironment(instance.getEnvironmentLinks());
		}
	}

	public I3Instances getInstances()
	{
		return m_instances;
	}
}
