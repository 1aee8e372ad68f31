package com.sydalia.infra.i3focalpoint;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.util.HashSet;

/**
 * List logs 
 */
public class ListLogs implements ServerClassInterface
{
	public static final String SERVICE_ID = "in-list-logs";
	private HashSet<String> m_prefixes = new HashSet<String>();
    
	
	/**
	 * Function is called upon server class call
	 */
	public void serverClassFunction (ServerClassDataInterface data) throws PssInternalException
	{
		// Reads and discards the request body before writing, so the client is not left blocked on
		// an unread stream.
		new EnhancedInputStream(data.getInputStream()).copyToNull();
		
		String list = doWork();

		new EnhancedOutputStream(data.getOutputStream()).write(list);
	}
	
	
	/**
	 * Do the actual work and return result for server response
	 */
	private String doWork()
	{
		// Safe to call on every request: the prefixes are a set, so adding them again makes no
		// duplicates.
		initPrefixes();
		
		StringBuilder result = new StringBuilder();
		result.append("+SUCCESS\n");
		result.append("+ START\n");
		
		String path = "./logs";
		// Only the top-level logs folder is filtered by prefix; the statistics folder lists every
		// file that is not a zip.
		getLogsList(path, result, true); // handle prefixes
		getLogsList(path+"/sts/statistics", result, false);
		
		return result.toString();
	}
	
	
	/**
	 * Init prefixes
	 */
	private void initPrefixes()
	{
		m_prefixes.add("in.i3fp");
		m_prefixes.add("psin_i3");
		m_prefixes.add("infra");
		m_prefixes.add("psin_");
		m_prefixes.add("gui");
	}

	
	/**
	 * Add all logs in specified folder (not recursive) 
	 * @param folder
	 * @param result Result to append new logs to
	 * @param checkPrefix
	 */
	private void getLogsList(String folder, StringBuilder result, boolean checkPrefix)
	{
		File[] logFiles = new File(folder).listFiles();

		// listFiles returns null when the folder is missing or unreadable; that folder adds
		// nothing to the result.
		if (logFiles == null)
		{
			return;
		}
		
		for (File file : logFiles)
		{
			analyzeFile(file, result, checkPrefix);
		}
	}
	
	
	/**
	 * Check if the log should be packed and if so, add it to result
	 */
	private void analyzeFile(File file, StringBuilder result, boolean checkPrefix)
	{
		if (!file.isFile())
		{
			return;
		}
		
		// Zip files are skipped in both folders; the check ignores case, so ".ZIP" is skipped too.
		if (EnhancedString.lower(file.getName()).endsWith(".zip"))
		{
			return;
		}
		
		if (checkPrefix)
		{
			boolean found = false;
			
			for (String prefix : m_prefixes)
			{
				// The prefix match is case-sensitive, unlike the zip check.
				if (file.getName().startsWith(prefix))
				{
					found = true;
					break;
				}
			}
			
			if (!found)
			{
				return;
			}
		}
		
		// Example line: "+LOG 21221 : ./logs/infra.i3fp.out".
		result.append("+LOG 21221 : "+file.getPath()+"\n");
	}
}
