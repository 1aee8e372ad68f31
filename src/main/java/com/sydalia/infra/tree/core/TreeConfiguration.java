/*
 * Lazily created, process-wide holder of tree settings; it reads only the maximum number of
 * children printed per node, once, from the registry on the first getInstance call.
 */
package com.sydalia.infra.tree.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

public final class TreeConfiguration
{
	private static TreeConfiguration m_singletonTreeConfiguration = null;
	
	private int m_maxTreeChildren;
	
	private static final String REGISTRY_PATH = "/registry/products/infrastructure/tree/settings/";
	
	private TreeConfiguration() throws PssInternalException
	{
		m_maxTreeChildren = QuickRegistry.getValueInt(REGISTRY_PATH + "max-tree-children");
	}
	
	/**
	 * Synchronized so that concurrent first calls build a single instance; if the registry read
	 * throws, nothing is stored and the next call tries again.
	 */
	public static synchronized TreeConfiguration getInstance() throws PssInternalException
	{
		if (m_singletonTreeConfiguration == null)
		{
			m_singletonTreeConfiguration = new TreeConfiguration();
		}
		return m_singletonTreeConfiguration;
	}
	
	public int getMaxTreeChildren()
	{
		return m_maxTreeChildren;
	}
}
