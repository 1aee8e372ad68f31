package com.sydalia.infra.tree.core;

import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * The environment links of one tree object, in the order they were added; a link that is not
 * linked to an environment is not kept, so an object in no environment has an empty list. The id
 * lists are written comma separated, as list fields of tree objects are filtered item by item.
 */
public class EnvironmentsLinks extends LinkedList<EnvironmentLink>
{
	private static final long serialVersionUID = 1L;

	private static final String SEPARATOR = ",";

	@Override
	public boolean add(EnvironmentLink link)
	{
		if (!link.isLinked())
			return false;
		return super.add(link);
	}

	/**
	 * For example "Billing (Oracle DB), Billing (Web)".
	 */
	public String getDisplayEnvironmentLinks()
	{
		StringBuffer sb = new StringBuffer();
		for (EnvironmentLink link : this)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(link.toString());
		}
		return sb.toString();
	}

	/**
	 * For example "12,15".
	 */
	public String getApptiersIds()
	{
		LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();
		for (EnvironmentLink link : this)
			ids.add(link.getTierId());
		return join(ids);
	}

	/**
	 * Each environment appears once, even when linked through several tiers.
	 */
	public String getEnvironmentsIds()
	{
		LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();
		for (EnvironmentLink link : this)
			ids.add(link.getEnvironmentId());
		return join(ids);
	}

	private static String join(LinkedHashSet<Integer> ids)
	{
		StringBuffer sb = new StringBuffer();
		for (Integer id : ids)
		{
			if (sb.length() > 0)
				sb.append(SEPARATOR);
			sb.append(id);
		}
		return sb.toString();
	}
}
