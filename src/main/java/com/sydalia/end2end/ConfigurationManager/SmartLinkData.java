/*
 * Value pair of a type string and a sub type string, ordered by type first and then by sub type,
 * with equality defined through that ordering.
 */
package com.sydalia.end2end.ConfigurationManager;

import java.io.Serializable;

/**
 * Identifies a smart link by its type and sub type.
 */
public class SmartLinkData
        implements Serializable, Comparable<SmartLinkData>
{

	private static final long serialVersionUID = 1L;

	private String smartLinkTypeStr;
	private String smartLinkSubTypeStr;
		
	
	/**
	 * constructor
	 * 
	 * @param smartLinkTypeStr
	 * @param smartLinkSubTypeStr
	 */
	public SmartLinkData (String smartLinkTypeStr, String smartLinkSubTypeStr)
	{
		this.smartLinkTypeStr = smartLinkTypeStr;
		this.smartLinkSubTypeStr = smartLinkSubTypeStr;
	}
	
	public String getSmartLinkSubTypeStr()
	{
		return smartLinkSubTypeStr;
	}
	
	public String getSmartLinkTypeStr()
	{
		return smartLinkTypeStr;
	}
	
	public int compareTo (SmartLinkData other)
	{
		// Both fields on both objects must be non-null; a tie on type falls through to the sub
		// type comparison.
		int ret = smartLinkTypeStr.compareTo(other.getSmartLinkTypeStr());
		if (ret != 0)
		{
			return ret;
		}
		else
		{
			return smartLinkSubTypeStr.compareTo(other.getSmartLinkSubTypeStr());
		}
	}
	
	public boolean equals (Object other)
	{
		// Casts the argument, so it must be a SmartLinkData; two objects are equal only when both
		// strings match exactly.
		return (compareTo((SmartLinkData) other) == 0);
	}
}
