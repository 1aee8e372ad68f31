/*
 * Holds the update module version and two forms derived from it.
 */
package com.sydalia.infra.update;

import com.sydalia.shared.util.string.EnhancedString;

public class UpdateConsts
{
	public static final String VERSION = "9.6.3";
	public static final String VERSION_FULL = VERSION + ".000";
	public static final String VERSION_BARE = new EnhancedString(VERSION).replaceAll(".", "");
}
