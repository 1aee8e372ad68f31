package com.sydalia.javaperf.util;

import java.net.URL;

/**
 * <code>URLUtil</code> contains utility methods for JAR access.
 */
public class URLUtil
{
	/**
	 * Determines if <code>URL</code> represents a JAR entry file.
	 * 
	 * @param entryURL
	 *            URL representing a file in a JAR
	 * @returns true if URL represents entry in a JAR
	 */
	public static boolean isJAREntry(URL entryURL)
	{
		// The whole URL form is checked, because the "file:" of a "jar:file:...!/entry" URL sits
		// inside the path part as well.
		String fileName = entryURL.toString();
		
		int headIndex = fileName.indexOf("file:");
		int separatorIndex = fileName.indexOf("!");
		
		// Both markers are needed; a '!' in a plain file URL with no "file:" anywhere does not
		// count.
		return (headIndex >= 0 && separatorIndex > 0);
	}
	
	/**
	 * Returns the name of the JAR entry for given <code>URL</code>.
	 * 
	 * @param entryURL
	 *            URL representing a file in a JAR
	 * @returns name of the entry within the JAR referenced by <code>URL</code>
	 */
	public static String getJAREntryName(URL entryURL)
	{
		// getFile() drops the "jar:" protocol, leaving "file:/a.jar!/x/Y.class" for a JAR entry.
		String fileName = entryURL.getFile();
		
		if (! isJAREntry(entryURL))
		{
			return(fileName);
		}
		
		// Strip out all members of the URL
		// before the entry name:
		
		int separatorIndex = fileName.indexOf("!");
		
		if (separatorIndex > 0)  // Set in isJAREntry(), so this should always be true.
		{
			// Skips both the '!' and the '/' after it. For "file:/a.jar!/x/Y.class" this gives
			// "x/Y.class".
			return(fileName.substring(separatorIndex+2));
		}
		
		return("");
	}
	
	/**
	 * Returns file name of JAR file that contains the JAR file entry for the given
	 * <code>URL</code>.
	 * 
	 * @param entryURL
	 *            URL representing a file in a JAR
	 * @returns name of JAR file referenced by <code>URL</code>
	 */
	public static String getJARFilename(URL entryURL)
	{
		String fileName = entryURL.getFile();
		
		if (! isJAREntry(entryURL))
		{
			return(fileName);
		}
		
		// Strip out all members of the URL
		// before the filename:
		
		int headIndex = fileName.indexOf("file:");
		
		if (headIndex == 0)
		{
			// Five characters skip "file:", so "file:/a.jar!/x" becomes "/a.jar!/x" and then
			// "/a.jar".
			fileName = fileName.substring(headIndex+5);
		}
		
		// Strip out all members after the
		// filename:
		
		int separatorIndex = fileName.indexOf("!");
		
		if (separatorIndex > 0)  // Set in isJAREntry(), so this should always be true.
		{
			fileName = fileName.substring(0,separatorIndex);
		}
		
		return(fileName);
	}
}
