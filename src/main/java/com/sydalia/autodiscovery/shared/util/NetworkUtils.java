package com.sydalia.autodiscovery.shared.util;

public class NetworkUtils {
	/**
	 * simple algorithm to see if an IP is between 2 IPs (inclusive)
	 */
	public static boolean isIPInRange(String startIPRange, String endIPRange, String checkedIP)
	{
		boolean rc = false;
		long lowerIPBound =  getIPAsLong(startIPRange);
		long upperIPBound =  getIPAsLong(endIPRange);
		long longCheckedIP = getIPAsLong(checkedIP);
		
		// Both bounds are inclusive. If start is above end, nothing matches.
		if(upperIPBound >= longCheckedIP && longCheckedIP >= lowerIPBound)
			rc = true;  
		
		return rc;
	}
	
	/**
	 * get a comparable long value for a dotted IPv4 address, or 0 for null
	 */
	public static long getIPAsLong(String ip)
	{
		long rc = 0;
		if(ip != null)
		{
			String[] ips = ip.split("\\.");
			rc +=  Long.parseLong(ips[0]) * 1000000000;
			rc +=  Long.parseLong(ips[1]) * 1000000;
			rc +=  Long.parseLong(ips[2]) * 1000;
			rc +=  Long.parseLong(ips[3]);
		}
		return rc;
	}
}
