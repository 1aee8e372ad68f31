/*
 * Writes a message to a named file, appending or overwriting, and discards any exception raised.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import java.io.FileWriter;

public class DebugObj 
{
	public DebugObj(){}
	
	public static void writeToFile(String fileName,String message,boolean append)
	{
		try
		{
			FileWriter f = new FileWriter(fileName,append);
			f.write(message);
			f.close();
		}
		catch(Exception e){}
	}
}
