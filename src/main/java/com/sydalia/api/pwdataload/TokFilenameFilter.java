package com.sydalia.api.pwdataload;

import java.io.File;
import java.io.FilenameFilter;

/**
  * FilenameFilter to file directories.
 */
class TokFilenameFilter implements FilenameFilter
{
	private String m_starter;
	private String m_ender;
	
	/**
     * Creates a <code>FilenameFilter</code> to filter files that fit the form: <PRE>prefix.extension</PRE>
	 * @param starter The optional prefix of file names to be filtered.
	 * @param ender The Extension to filter file names.
	 */
	public TokFilenameFilter(String starter, String ender)
	{
		m_starter = starter;
		m_ender = ender;
	}
	
    /**
     * @return <code>true</code> if this file matches the filter pattern, <code>false</code> otherwise.
     */
    public boolean accept(File dir, String name)
	{
		// An empty starter turns off the prefix check. A null starter or ender throws
		// NullPointerException.
		if((!m_starter.equals(""))&&(!name.startsWith(m_starter)))
		{
			return false;
		}
		else if(name.endsWith(m_ender))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
