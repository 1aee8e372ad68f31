/*
 * Orders InstanceData case-insensitively by app tier environment string, and falls back to the
 * instance name when the environments match.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.Comparators;

import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.InstanceData;

import java.util.Comparator;

public class ApptierEnvComparator	implements Comparator<InstanceData>
{
	public int compare(InstanceData o1, InstanceData o2)
	{
		String apptierEnvStr1 = o1.getApptierEnvStr();
		String apptierEnvStr2 = o2.getApptierEnvStr();
		
		int result = apptierEnvStr1.compareToIgnoreCase(apptierEnvStr2);
		// Environments that differ only in case compare as equal here, so the instance name
		// decides their order.
		if (result==0)
		{
			return o1.getInstanceName().compareToIgnoreCase( o2.getInstanceName() );
		}
		return result;
	}
}
