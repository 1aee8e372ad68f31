package com.sydalia.api.pwdataload;

import java.io.File;
import java.text.ParseException;
import java.util.TreeSet;

/**
  * Produces a filtered file list.
  * <p>
  * A sorted set of the <em>files</em>
  * found in a <em>directory</em> that comply with the following rule:
  * name fit the form: <PRE><i>prefix</i>.<i>extension</i></PRE>
 */
class TokFileList
{
	private File lookUpDir;
	private String m_starter;
	private String m_ender;

	/**
     * Creates a new <code>TokFileList</code>
     * @param lookUpPath the path to search <i>extension</i> file.
     * @param ender the <em>.sig</em> file extension.
	 */
	public TokFileList(String lookUpPath, String ender)
	{
		lookUpDir = new File(lookUpPath);
        m_starter = "";
		m_ender = ender;
	}

   /**
     * Creates a new <code>TokFileList</code>
     * @param lookUpPath the path to search .sig files.
     * @param starter the optional prefix of the <em>.sig</em> file.
     * @param ender the <em>.sig</em> file extension.
	 */
	public TokFileList(String lookUpPath,String starter, String ender)
	{
		lookUpDir = new File(lookUpPath);
        m_starter = starter;
		m_ender = ender;
	}

	protected void finalize() throws Throwable
    {
		lookUpDir = null;
		super.finalize();
	}

	public TreeSet<File> fileList() throws ParseException
	{
    	// listFiles returns null if the path is missing or not a directory, and the length read
    	// below then throws NullPointerException.
    	File[] fileList = lookUpDir.listFiles(new TokFilenameFilter(m_starter,m_ender));
    	// File's natural order is by path name, so this set sorts files by name, not by the
    	// SummaryFile order.
    	TreeSet<File> summaryFileList = new TreeSet<File>(new SummaryFilesComparator());
       	int fileListLength = fileList.length;
       	for(int i = 0; i < fileListLength; i++)
		{
           	summaryFileList.add(fileList[i]);
		}
       	return summaryFileList;
	}

}
