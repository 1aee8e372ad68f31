/*
 * Small helpers that remove a set of keys from a map and render a map as delimited text.
 */
package com.sydalia.autodiscovery.shared.util;

import java.util.Map;

public class MapUtils {
	
	/**
	 * remove from the map the keys given in arr
	 */
	public static void removeArray(Map<?,?> map, Object[] arr){
		// A null map is a no-op; each key that is not present is simply skipped.
		if(map != null){
			for(int i = 0; i < arr.length; i++){
				map.remove(arr[i]);
			}
		}
	}
	
	/**
	 * Turn the map into a string
	 */
	public static String mapToString(Map<?,?> map, String delimiterBetweenKeyValue, String delimiterBetweenKeys){
		StringBuffer resultSB = new StringBuffer();
		Map.Entry<?,?> tmpEntry;
		
		if(map != null){
			Object[] setArray = map.entrySet().toArray();
			for(int i = 0; i < setArray.length; i++){
				tmpEntry = (Map.Entry<?,?>)setArray[i];
				// A delimiter follows every entry, the last one included. For example, {a=1, b=2}
				// with "=" and ";" yields "a=1;b=2;", in the map's iteration order, and a null map
				// gives "".
				resultSB.append(tmpEntry.getKey() + delimiterBetweenKeyValue + tmpEntry.getValue()  + delimiterBetweenKeys);
			}
		}
		return resultSB.toString();
	}
}
