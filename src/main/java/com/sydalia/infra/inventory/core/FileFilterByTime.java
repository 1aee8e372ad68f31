package com.sydalia.infra.inventory.core;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A file filter for older report files that should be removed.
 * 
 */
public class FileFilterByTime implements FilenameFilter
{
	private String m_filePrefix;
	private String m_filePostfix;

	public FileFilterByTime(String filePrefix, String filePostfix)
	{
		m_filePrefix = filePrefix;
		m_filePostfix = filePostfix;
	}

	@Override
	public boolean accept(File dir, String fileName)
	{
		if (fileName.startsWith(m_filePrefix) && fileName.endsWith(m_filePostfix))
		{
			// Only files that match both prefix and postfix are stat-ed for age.
			File outputFile = new File(dir + "/" + fileName);
			long now = System.currentTimeMillis();
			// 86,400,000 ms; the int product fits, since it stays below 2^31.
			long agingFactorMilliseconds = 1000 * 60 * 60 * 24;//one day
			// Files modified exactly one day ago are kept; only strictly older ones match.
			if (now - outputFile.lastModified() > agingFactorMilliseconds) // older than a day
			{
				return true;
			}
		}
		return false;
	}
}
