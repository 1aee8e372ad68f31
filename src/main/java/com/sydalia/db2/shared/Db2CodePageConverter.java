/*
 * Maps DB2 code pages to Java charset names through a lazily created singleton that reads the
 * encoding.txt file once. A code page that is not in the file maps to "cp" followed by the code
 * page.
 */
package com.sydalia.db2.shared;

import com.sydalia.db.shared.PssInspectRunTimeException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Db2CodePageConverter
{
	private static final String PATH_SEP = System.getProperty ("file.separator");
		
	private static Db2CodePageConverter s_configuration = null;
	
	private Hashtable <String, String> m_encodings;
	
	private Db2CodePageConverter ()
	{
		m_encodings = new Hashtable <String, String> (10);
		// The path is relative to the process's working directory.
		String encodingFileName = "." + PATH_SEP + "products" + PATH_SEP + "db2" + PATH_SEP + "conf" + PATH_SEP + "encoding.txt";
		
		try
		{
			BufferedReader reader = new BufferedReader (new InputStreamReader (new FileInputStream (encodingFileName)));
			
			String currentLine = null;
			
			while ((currentLine = reader.readLine()) != null)
			{
				// Lines starting with "#" are skipped, as are lines without exactly two
				// comma-separated tokens. A line "X,Y" maps code page X to charset Y; tokens are
				// not trimmed, and a later duplicate code page overwrites an earlier one.
				if (currentLine.startsWith ("#"))
					continue;
				
				StringTokenizer tokens = new StringTokenizer (currentLine, ",");
				if (tokens.countTokens() != 2)
					continue;
				
				String codePage = tokens.nextToken ();
				String javaCharsetName = tokens.nextToken();
				m_encodings.put (codePage, javaCharsetName);
			}
			
			reader.close ();
		}
		catch (FileNotFoundException fnfe)
		{
			// without the file only the default "cp" + code page mapping is used
		}
		catch (IOException ioe)
		{
			// A read error makes the constructor throw, so s_configuration stays null and the next
			// getConverter call tries again.
			throw new PssInspectRunTimeException ("DrConfiguration:DrConfiguration - Cant read the encoding.txt file " + encodingFileName, ioe);
		}
	}
	
	/**
	 * Synchronized, so concurrent first calls build only one instance.
	 */
	public static synchronized Db2CodePageConverter getConverter()
	{
		if (s_configuration == null)
			s_configuration = new Db2CodePageConverter();
		
		return s_configuration;
	}
	
	public String getEncoding (String codePage)
	{
		String encoding = m_encodings.get(codePage);
		// For example, code page "850" with no entry in the file gives "cp850". A null code page
		// throws, because Hashtable.get rejects null keys.
		if (encoding == null)
			encoding = "cp" + codePage;
		
		return encoding;
	}
}
