/*
 * Orders files by name using String.compareTo, so "B.dat" sorts before "a.dat" because the
 * comparison is by character code; results are clamped to -1, 0 or 1.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.io.File;

public class FileByNameComparator extends FileComparator implements Configurable 
{
	public void init(Conf conf)
	{
	}

	public int doCompare(File f1,File f2)
	{
		if (f1 == null || f2 == null)
		{
			throw new ClassCastException("No File Objects");
		}
		int res = f1.getName().compareTo(f2.getName());
		if (res > 0) return 1;
		if (res == 0) return 0;
		return -1;
	}
}
