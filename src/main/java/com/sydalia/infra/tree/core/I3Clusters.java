package com.sydalia.infra.tree.core;

import java.util.Iterator;

public class I3Clusters extends TreeObjects<I3Cluster>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps only the clusters whose instances are all in the given list.
	 */
	public void filterByInstances(I3Instances instances)
	{
		for (Iterator<I3Cluster> iterator = iterator(); iterator.hasNext();)
		{
			I3Cluster cluster = iterator.next();
			for (I3Instance instance : cluster.getInstances())
			{
				if (instances.getInstanceById(instance.getId()) == null)
				{
					iterator.remove();
					break;
				}
			}
		}
	}
}
