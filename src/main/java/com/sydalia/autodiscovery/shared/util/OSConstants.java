/*
 * String identifiers for operating-system types and their display names.
 */
package com.sydalia.autodiscovery.shared.util;

import com.sydalia.shared.util.string.EnhancedString;

public class OSConstants
{
	public static final String WINDOWS = "windows";
	public static final String UNIX = "unix";
	public static final String UNIX_DISPLAY_NAME = EnhancedString.upper(UNIX);
	public static final String WINDOWS_DISPLAY_NAME = "Windows";
	public static final String ALL = "all";

	public static String[] getOSOptions()
	{
		// A new array on each call, listing only UNIX and WINDOWS, so ALL is not offered.
		String[] osOptions = new String[]{UNIX, WINDOWS};
		
		return osOptions;
	}
	
	public static String getOSDisplayName(String osType)
	{
		String rc = null;
		// Returns null for a null type and for any other value, such as ALL. Matching is
		// case-sensitive.
		if(osType != null)
		{
			if(osType.equals(OSConstants.WINDOWS))
				rc = OSConstants.WINDOWS_DISPLAY_NAME;
			else
				if(osType.equals(OSConstants.UNIX))
					rc = OSConstants.UNIX_DISPLAY_NAME;
		}
			
		
		return rc;
		
	}
}
