/*
 * Reads a text file line by line and hands each trimmed line to the repository's addRecord, which
 * does all the parsing. A missing file loads nothing. Any exception, including one thrown by
 * addRecord, prints a message and ends the load, and the records added before it are kept.
 */
package com.sydalia.ifweb.dataloader.stepsimp.ipimp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class FileIPLoader implements IPLoader{
	
	final static String RECORD_SEPARATOR = "\r\n";
	final static String FIELD_SEPARATOR = "\t";
	
	
	public void getIPRanges(String filePath, IPRepository iprm)
	{
		BufferedReader in = null;
		String sLine = "";
		try
		{
			File srcFile = new File(filePath);
			if (srcFile.exists())
			{
				in = new BufferedReader(new InputStreamReader(new FileInputStream(srcFile)));
				if (in != null)
				{
					in.mark(300);
					sLine = in.readLine();
					while (sLine != null)
					{
						sLine = sLine.trim();
						iprm.addRecord(sLine);
						in.mark(300);
						sLine = in.readLine();
					}
					in.close();
					in = null;
				}
			}

		}
		catch (Exception e)
		{
			System.out.println("error while loading the file ");
			try
			{
				in.close();
			}
			catch (Exception e2)
			{
			}
			in = null;
		}
		
	}

}
