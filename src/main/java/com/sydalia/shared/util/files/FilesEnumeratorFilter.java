/*
 * Accepts a file name when it starts with the prefix, ends with the suffix or contains the infix,
 * one match being enough, and can also accept every directory whatever its name.
 */
package com.sydalia.shared.util.files;

import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters files by prefix, infix and suffix.
 */
public class FilesEnumeratorFilter implements FilenameFilter
{
	private String m_prefix, m_infix, m_suffix;
	private boolean m_caseSensitive;
	private boolean m_includeDirs = false;
	public FilesEnumeratorFilter(String prefix, String infix, String suffix, boolean isCaseSensitive, boolean isIncludeDirs)
	{
		m_infix = infix;
		m_prefix = prefix;
		m_suffix = suffix;
		m_caseSensitive = isCaseSensitive;
		m_includeDirs = isIncludeDirs;
	}
	
	/* (non-Javadoc)
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	public boolean accept(File dir, String name)
	{				
	    // Directories pass before any name test, which lets recursive listing descend into them.
	    if (m_includeDirs && new File(dir.toString() + "/" + name).isDirectory())
	    	return true;
			
		if (!m_caseSensitive)
			name = EnhancedString.lower(name);
		
		// When case insensitive, each stored pattern is lowercased in place, so later calls
		// compare against the lowercased value; with no pattern set, only included directories
		// pass.
		if (m_prefix != null)
		{
			if (!m_caseSensitive)
				m_prefix = EnhancedString.lower(m_prefix);			
			if (name.startsWith(m_prefix))
				return true;
		}
		if (m_suffix != null)
		{
			if (!m_caseSensitive)
				m_suffix = EnhancedString.lower(m_suffix);			
			if (name.endsWith(m_suffix))
				return true;
		}
		if (m_infix != null)
		{
			if (!m_caseSensitive)
				m_infix = EnhancedString.lower(m_infix);
			if (name.indexOf(m_infix) != -1)
				return true;
		}
		return false;
	}
}
