/*
 * Orders strings ignoring case through compareToIgnoreCase.
 */
package com.sydalia.shared.util.string;

import java.util.Comparator;

public class IgnroeCaseComparator implements Comparator<String>
{
	public int compare(String o1, String o2)
	{
		return o1.compareToIgnoreCase(o2);
	}
}
