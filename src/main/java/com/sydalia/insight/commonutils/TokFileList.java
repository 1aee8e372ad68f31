/*
 * Lists the files in one directory that pass a TokFilenameFilter built from this object's fields:
 * name prefix and suffix, recent modification, a size cap checked on the sibling .xml file, an
 * excluded sibling extension and a substring of the name. Each constructor sets a different subset
 * of the fields and leaves the rest at values that turn their checks off. fileList must run before
 * getFilteredMaxSizeFileList, because the filter fills the shared list with files it rejects for
 * size.
 */
package com.sydalia.insight.commonutils;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * This class will return a list of files that match
 * files filter that defined in {@link TokFilenameFilter}
 * 
 */

public class TokFileList
{
	protected File        lookUpDir;
	/**
	 * Compared with the lowercased file name, so it must be lowercase to match; empty turns the
	 * check off.
	 */
	protected String      starter;
	protected String      ender;     //the file extension
	/**
	 * When set, only files modified less than timeDiff millis before currentTime pass; with both
	 * at 0, any file with a positive modification time passes.
	 */
	protected long        timeDiff = 0;
	/**
	 * Captured at construction, not when fileList runs.
	 */
	protected long        currentTime = 0;
	/**
	 * The size check applies only above 0.
	 */
	protected long        maxSize = -1;
	/**
	 * Never cleared, so each call to fileList appends the oversized files again.
	 */
	protected List        filteredMaxSizeFiles = new LinkedList();
	/**
	 * A file is skipped when a sibling with the same base name and this extension exists; empty
	 * turns the check off.
	 */
	protected String      excludeEnder="";
    /**
     * Case-sensitive substring of the original, not lowercased, name.
     */
    protected String      contains = "";



	public TokFileList(String lookUpPath, 
										 String ender)
	{
		lookUpDir = new File(lookUpPath);
		starter = "";
		this.ender = ender;
	}
	
	public TokFileList(String lookUpPath,
										 long   maxSize,
										 String ender)
	{
		lookUpDir = new File(lookUpPath);
		starter = "";
		this.ender = ender;
		this.maxSize = maxSize;
	}

	public TokFileList(String lookUpPath,
										 long   maxSize,
										 String ender,
										 String excludeEnder)
	{
		this(lookUpPath,
				 maxSize,
				 ender);
		this.excludeEnder=excludeEnder;
	}

	public TokFileList(String lookUpPath,
										 String starter,
										 String ender)
	{
		lookUpDir = new File(lookUpPath);
		this.starter = starter;
		this.ender = ender;
	}
	
	public TokFileList(String lookUpPath,
			 			  		 String starter,
								 String ender,
								 String contains
								 )
    {
    	this(lookUpPath,
    			 starter,
    			 ender);
    	this.contains = contains;
    }


	public TokFileList(String lookUpPath, String ender,
		long timeDiff)
	{
		lookUpDir = new File(lookUpPath);
		starter = "";
		this.ender = ender;
		this.timeDiff = timeDiff;
		currentTime = (new Date()).getTime();
	}

	public TokFileList(String lookUpPath,
										 String ender,
										 long   timeDiff,
										 long   maxSize)
	{
		lookUpDir = new File(lookUpPath);
		starter = "";
		this.ender = ender;
		this.timeDiff = timeDiff;
		this.maxSize = maxSize;
		currentTime = (new Date()).getTime();
	}


	public TokFileList(String lookUpPath,
		String starter,
		String ender,
		long timeDiff)
	{
		lookUpDir = new File(lookUpPath);
		this.starter = starter;
		this.ender = ender;
		this.timeDiff = timeDiff;
		currentTime = (new Date()).getTime();
	}


	@Override
	protected void finalize()
		throws Throwable
	{
		lookUpDir = null;

		super.finalize();
	}


	/**
	 * A new filter is built on each call from the current fields; listFiles returns null when
	 * lookUpDir is not a readable directory.
	 */
	public File[] fileList()
	{
		return lookUpDir.listFiles(
									  						new TokFilenameFilter(starter,
			                                  										ender,
			                                  										timeDiff,
			                                  										currentTime,
			                                  										maxSize,
			                                  										filteredMaxSizeFiles,
			                                  										excludeEnder,
			                                  										contains));
	}

	/**
	 * This function retrieves a filtered list satisfying a max size condition.
	 * This function should called after executing function fileList();
	 * Please see documentation for {@link TokFilenameFilter}
	 **/
   public File[] getFilteredMaxSizeFileList()
	 {
       return (File[])filteredMaxSizeFiles.toArray(new File[0]);
	 }

}
