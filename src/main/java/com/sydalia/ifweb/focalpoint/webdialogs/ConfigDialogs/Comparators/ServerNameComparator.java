/*
 * Orders InstanceData case-insensitively by server name, then by instance name, which reverses the
 * key order used by the instance-name comparator.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.Comparators;

import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.InstanceData;

import java.util.Comparator;

public class ServerNameComparator implements Comparator<InstanceData>
{

	public int compare(InstanceData o1, InstanceData o2)
	{
		String serverName1 = o1.getServerName();
		String serverName2 = o2.getServerName();
		
		int result = serverName1.compareToIgnoreCase(serverName2);
		// Instances on the same server sort among themselves by instance name.
		if (result==0)
		{
			return o1.getInstanceName().compareToIgnoreCase( o2.getInstanceName() );
		}
		return result;
	}

}
