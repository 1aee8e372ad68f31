/*
 * Orders ConfigEntityData by entity name alone, ignoring case.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.Comparators;

import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.ConfigEntityData;

import java.util.Comparator;

public class ConfigEntityComparator	implements Comparator<ConfigEntityData>
{

	public int compare(ConfigEntityData o1, ConfigEntityData o2)
	{
		String entityName1 = o1.getEntityName();
		String entityName2 = o2.getEntityName();
		
		// There is no tie-breaker, so names that differ only in case, such as "Web" and "WEB",
		// return zero.
		return entityName1.compareToIgnoreCase(entityName2);
	}

}
