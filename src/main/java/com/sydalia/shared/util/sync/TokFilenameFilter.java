/*
 * Accepts a file name when it ends with the suffix and, unless the prefix is empty, also starts
 * with the prefix.
 */
package com.sydalia.shared.util.sync;

import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FilenameFilter;

class TokFilenameFilter implements FilenameFilter
{
	private String starter;
	private String ender;

	public TokFilenameFilter(String _starter, String _ender)
	{
		starter = _starter;
		ender = _ender;
	}

	public boolean accept(File dir, String name)
	{
		// The name passes through EnhancedString.lower before both tests.
		name = EnhancedString.lower(name);
		
		if ((!starter.equals("")) && !name.startsWith(starter))
		{
			return false;
		}
		else if (!name.endsWith(ender))
		{
			return false;
		}
		return true;
	}
}
