package com.sydalia.shared.util.files;

import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.util.TreeSet;

/**
 * Lists the files of a folder whose names start with a prefix and end with a suffix, sorted by
 * path. Names are lower-cased before matching, so the prefix and suffix must be given in lower case.
 */
public class TokFileList
{
	private File m_lookUpDir;
	private String m_starter;
	private String m_ender;
	private boolean m_recursive;
	
	/**
	 * @param lookUpPath the folder to list
	 * @param starter the prefix of the file names, empty for any
	 * @param ender the suffix of the file names, empty for any
	 */
	public TokFileList(String lookUpPath, String starter, String ender)
	{
		this(lookUpPath, starter, ender, false);
	}
	
	/**
	 * @param lookUpPath the folder to list
	 * @param starter the prefix of the file names, empty for any
	 * @param ender the suffix of the file names, empty for any
	 * @param recursive if set, the sub folders are listed as well
	 */
	public TokFileList(String lookUpPath, String starter, String ender, boolean recursive)
	{
		m_lookUpDir = new File(lookUpPath);
		m_starter = starter;
		m_ender = ender;
		m_recursive = recursive;
	}
	
	/**
	 * @return the matching files sorted by path, empty if the folder is missing
	 */
	public File[] fileList()
	{
		TreeSet<File> sortedFiles = new TreeSet<File>();
		addFiles(m_lookUpDir, sortedFiles);
		
		return sortedFiles.toArray(new File[sortedFiles.size()]);
	}
	
	private void addFiles(File folder, TreeSet<File> sortedFiles)
	{
		File[] files = folder.listFiles();
		// listFiles returns null when the folder is missing or unreadable
		if (files == null)
			return;
		
		for (File file : files)
		{
			if (file.isDirectory())
			{
				if (m_recursive)
					addFiles(file, sortedFiles);
				continue;
			}
			if (accept(file.getName()))
				sortedFiles.add(file);
		}
	}
	
	private boolean accept(String name)
	{
		String lowerName = EnhancedString.lower(name);
		
		if (m_starter.length() > 0 && !lowerName.startsWith(EnhancedString.lower(m_starter)))
			return false;
		
		if (m_ender.length() > 0 && !lowerName.endsWith(EnhancedString.lower(m_ender)))
			return false;
		
		return true;
	}
}
