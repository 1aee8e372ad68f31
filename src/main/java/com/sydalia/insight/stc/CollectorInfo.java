/*
 * Collector record whose compareTo returns 0 when both server ID and home folder match, and -1
 * otherwise.
 */
package com.sydalia.insight.stc;

class CollectorInfo implements Comparable<CollectorInfo>
{
	public String colServerID;
	public String colServerName;
	public String colHomeFolder;
	
	@Override
	public int compareTo(CollectorInfo arg0) 
	{
		if( (colServerID.equals(arg0.colServerID)) && (colHomeFolder.equals(arg0.colHomeFolder)))
			return 0;
		
		return -1;
	}
}
