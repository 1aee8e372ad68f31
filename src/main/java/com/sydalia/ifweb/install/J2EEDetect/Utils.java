/*
 * Static helpers for the installer: OS-specific script names, running a command and capturing its
 * output, trimming a trailing token, and writing a text file.
 */
package com.sydalia.ifweb.install.J2EEDetect;

import com.sydalia.end2end.shared.CmdRun;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class Utils
{
	
	public static boolean IS_OS_WINDOWS = System.getProperty("os.name").toLowerCase().indexOf("win") != -1;

	public static String getLocalizedScriptName(String name)
	{
		// localize the name according to O.S. type
		if (IS_OS_WINDOWS)
		{
			// On Windows, "products/www/install/x.sh" becomes "products\www\install\x.bat"; on
			// other systems a .bat suffix becomes .sh and backslashes become slashes.
			name = name.replaceAll("\\.sh$", ".bat").replace('/', '\\');
		}
		else
		{
			name = name.replaceAll("\\.bat$", ".sh").replace('\\', '/');				
		}
		return name;
	}
	
	public static String runCommandLine(String cmd) throws IOException
	{
		// The command is split on whitespace, so a path containing spaces becomes several
		// arguments.
		StringTokenizer st = new StringTokenizer(cmd);
		StringBuilder outputBuffer = new StringBuilder();
		try
		{
			 String[] cmdarray = new String[st.countTokens()];
			 int i=0;
			 while (st.hasMoreTokens()) 
			 {
			     cmdarray[i] = st.nextToken();
			     i++;
			 }
			 CmdRun.runCommandLine(cmdarray, null, outputBuffer, true);
			 System.out.println(cmd);
		}
		catch (IOException e)
    	{
    		outputBuffer.append("");
    		throw e;
    	}

		return outputBuffer.toString();
	}

	public static String removeLastToken(String str, char sep)
	{
		// Drops the final sep-separated token, after first dropping one trailing sep, so "a/b/c/"
		// and "a/b/c" both give "a/b". The string must be non-empty and contain sep apart from a
		// trailing one; otherwise an index exception is thrown.
		if (str.charAt(str.length() - 1) == sep)
		{
			str = str.substring(0, str.lastIndexOf(sep));
		}
		str = str.substring(0, str.lastIndexOf(sep));
		return str;
	}
	
	public static File createFileWithContent(String fileName, String content) throws FileNotFoundException
	{
		File f = null;
		PrintWriter pw = null;
		try
		{
			f = new File(fileName);
			pw = new PrintWriter(f);
			// println adds a line separator after the content, and the writer is closed in finally
			// even if writing fails.
			pw.println(content);
			pw.flush();
		}
		finally
		{
			if (pw != null)
			{
				pw.close();
			}
		}
		
		return f;
	}	

}
