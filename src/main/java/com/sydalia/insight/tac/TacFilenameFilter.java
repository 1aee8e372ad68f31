package com.sydalia.insight.tac;

import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * This class implements java.io.FileNameFilter.
 * The class purpose is to to list all the files that start with one of the
 * given starters and end with one of the two given endings.
 * 
 */

class TacFilenameFilter implements FilenameFilter 
{
	/**
	 * Holds the strings that a filename should start with in order to be sent to running.
	 */
    private ArrayList starter;
    
    private String ender1;
    
    private String ender2;
    
    public TacFilenameFilter( ArrayList starter, String ender1, String ender2)
    {
    	this.starter = starter;
    	this.ender1 = EnhancedString.lower(ender1);
    	this.ender2 = EnhancedString.lower(ender2);
    }
    
	@Override
	public boolean accept(File dir, String name)
	{
		String upperName = EnhancedString.upper(name);
	    // Only the name's ending is compared, lower-cased, against the lower-cased
	    // enders; the starters are compared against the upper-cased name.
	    String lowerName = EnhancedString.lower(name);
	    if (lowerName.endsWith(ender1) || lowerName.endsWith(ender2))
	    {
	    	for (int i=0; i<starter.size(); i++)
	    	{
		    	// The starters must be upper case to match.
		    	if (upperName.startsWith(((String)starter.get(i)))) 
		    	{ 
		    		return true;
		    	}
	    	}
			return false;
	    } 
	   
	    return false;
	}
}
