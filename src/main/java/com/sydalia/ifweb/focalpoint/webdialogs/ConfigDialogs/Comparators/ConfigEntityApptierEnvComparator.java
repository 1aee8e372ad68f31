/*
 * Orders ConfigEntityData case-insensitively by app tier environment string, then by entity name
 * when the environments compare equal.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.Comparators;

import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.ConfigEntityData;

import java.util.Comparator;

public class ConfigEntityApptierEnvComparator implements Comparator<ConfigEntityData>
{

	public int compare(ConfigEntityData o1, ConfigEntityData o2)
	{
		String apptierEnvStr1 = o1.getApptierEnvStr();
		String apptierEnvStr2 = o2.getApptierEnvStr();
		
		int result = apptierEnvStr1.compareToIgnoreCase(apptierEnvStr2);
		// Only a zero result reaches the entity-name comparison; for example, "PROD" against
		// "prod" gives zero, so the names decide.
		if (result==0)
		{
			return o1.getEntityName().compareToIgnoreCase( o2.getEntityName() );
		}
		return result;
	}

}
