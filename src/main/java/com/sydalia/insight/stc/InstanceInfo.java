/*
 * Plain record of one instance, with its collectors kept in a hash set.
 */
package com.sydalia.insight.stc;

import java.util.HashSet;
import java.util.Set;

class InstanceInfo
{
	public String name;
	public String ID;
	public String tech;
	public String serverName;
	public Set<CollectorInfo> collectorsList = new HashSet();
}
