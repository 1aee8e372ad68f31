/*
 * Orders files by last-modified time, oldest first, clamping the long difference to -1, 0 or 1
 * instead of casting it to int; a missing file reports 0 and so sorts first.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.io.File;

public class FileByTimeComparator extends FileComparator implements Configurable 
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
		long res = f1.lastModified() - f2.lastModified();
		if (res > 0) return 1;
		if (res == 0) return 0;
		return -1;
	}
}
