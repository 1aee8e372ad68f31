/*
 * Returns the preference string it is given, without any change.
 */
package com.sydalia.portal.upgrade.v9.util;

public class PortletPreferencesProcessor {
	public static String process(String prefs) {
		return prefs;
	}
}
