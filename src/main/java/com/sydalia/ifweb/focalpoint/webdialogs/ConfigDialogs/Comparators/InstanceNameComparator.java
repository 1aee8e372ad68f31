/*
 * Orders InstanceData case-insensitively by instance name, then by server name when the instance
 * names match.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.Comparators;

import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.InstanceData;

import java.util.Comparator;

public class InstanceNameComparator	implements Comparator<InstanceData>
{
	public int compare(InstanceData o1, InstanceData o2)
	{
		String instName1 = o1.getInstanceName();
		String instName2 = o2.getInstanceName();
		
		int result = instName1.compareToIgnoreCase(instName2);
		// Equal instance names on different servers, such as "app" on "srvB" and "APP" on "srvA",
		// are ordered by server, so srvA comes first.
		if (result==0)
		{
			return o1.getServerName().compareToIgnoreCase( o2.getServerName() );
		}
		return result;
	}

}
