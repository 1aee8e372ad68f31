/*
 * A TreeObjects list of instances, with a linear id lookup returning null when none match.
 */
package com.sydalia.infra.tree.core;

public class I3Instances extends TreeObjects<I3Instance>
	{
	public I3Instance getInstanceById(int id)
		{
		for (I3Instance instance : this)
			if (instance.getId()==id)
				return instance;
		return null;
		}
	}
