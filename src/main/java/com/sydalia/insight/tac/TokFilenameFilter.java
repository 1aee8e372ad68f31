package com.sydalia.insight.tac;

import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FilenameFilter;

/**
 * filename filter for the from directory
 */
class TokFilenameFilter implements FilenameFilter
{
	private String starter;
	private String ender;
	private long timeDiff;
	private long currentTime;
	private long maxSize;
	
	public TokFilenameFilter(String starter, String ender,long timeDiff,long currentTime,long maxSize)
	{
		this.starter = starter;
		this.ender = ender;
		this.timeDiff = timeDiff;
		this.currentTime=currentTime;
		this.maxSize=maxSize;
	}
	
	/**
	 * Names are matched without case; an empty prefix or suffix matches any name.
	 */
	@Override
	public boolean accept(File dir, String name)
	{
		String lowerName=EnhancedString.lower(name);
		File currFile=new File(dir,name);
		// check if starts and ends with the correct prefix and suffix
		if (starter.length() > 0 && !lowerName.startsWith(EnhancedString.lower(starter))) return(false);
		if (ender.length() > 0 &&  !lowerName.endsWith(EnhancedString.lower(ender))) return(false);
		// accept only files modified within timeDiff of currentTime
		if (currentTime >= currFile.lastModified()+timeDiff)
			return(false);
		
		return true;
	}
}
