/*
 * Compares instances by name, ignoring letter case, so sorting gives alphabetical order.
 */
package com.sydalia.infra.tree.core;

import java.util.Comparator;

public class I3InstanceNameComparator implements Comparator<I3Instance>
	{
	@Override
	public int compare(I3Instance instance1, I3Instance instance2)
		{
		return instance1.getInstanceName().compareToIgnoreCase(instance2.getInstanceName());
		}
	}
