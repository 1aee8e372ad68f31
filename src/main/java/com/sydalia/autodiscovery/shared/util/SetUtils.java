/*
 * Appends the delimiter after every element, the last included, in the set's iteration order: {a,
 * b} with "," gives "a,b,". A null set gives "".
 */
package com.sydalia.autodiscovery.shared.util;

import java.util.Set;

public class SetUtils
{
	public static String setToString(final Set<?> set, final String delimiterBetweenKeyValue)
	{
		final StringBuilder resultSB = new StringBuilder();
		if (set != null)
		{
			final Object[] setArray = set.toArray();
			for (int i = 0; i < setArray.length; i++)
			{
				resultSB.append(setArray[i] + delimiterBetweenKeyValue);
			}
		}
		
		return resultSB.toString();
	}
}
