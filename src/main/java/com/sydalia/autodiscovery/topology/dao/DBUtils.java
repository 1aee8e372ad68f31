/*
 * Keeps query arrays non-empty: null or {} becomes {"''"}, others pass through.
 */
package com.sydalia.autodiscovery.topology.dao;

public abstract class DBUtils {
	
	public static String[] convertArrayToQueryArray (String[] array) {
		if (array == null || array.length == 0) {
			return new String[] {"''"};
		} else {
			return array;
		}
	}
}
