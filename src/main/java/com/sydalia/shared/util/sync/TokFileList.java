/*
 * Lists the files in one directory whose names pass TokFilenameFilter for a prefix and suffix, and
 * returns their full paths in sorted order.
 */
package com.sydalia.shared.util.sync;

import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

public class TokFileList 
{

	private File lookUpDir;
	private String starter;
	private String ender;
	
	/**
	 * An empty starter skips the prefix check, so only the suffix is tested.
	 */
	public TokFileList(String lookUpPath, String _ender)
	{
		lookUpDir = new File(lookUpPath);
		
		starter = "";
		ender = _ender;
	}

	public TokFileList(String lookUpPath, String _starter, String _ender)
	{
		lookUpDir = new File(lookUpPath);
		
		starter = _starter;
		ender = _ender;
	}
	
	protected void finalize() throws Throwable 
	{
		lookUpDir = null;
		super.finalize();
	} 

	public Iterator<String> fileList()
	{
		// listFiles returns null for a missing or unreadable directory, which yields an empty
		// iterator. The TreeSet sorts paths lexicographically.
		File[] files = lookUpDir.listFiles(new TokFilenameFilter(starter,ender));
		TreeSet<String> sortedFiles = new TreeSet<String>();
		
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				sortedFiles.add(files[i].getPath());
			}
		}
		
		return sortedFiles.iterator();
	}
}
