/*
 * Loads the support file named by the first argument and prints the create statements produced by
 * its dictionary. On an IO or class-loading failure a stack trace and a fallback message are
 * printed instead.
 */
package com.sydalia.oracle.tuner.tests;

import com.sydalia.oracle.tuner.explain.entities.DataSource;
import com.sydalia.oracle.tuner.explain.entities.PreParseInformation;

import java.io.IOException;
import java.io.PrintStream;

public class GetScriptFromSupportTest {

	public static void main(String[] args) throws Exception 
	{
		String supportFileName = args[0];
		String script = null;
		PrintStream out = System.out;
		try 
		{
			DataSource dataSource = DataSource.dataSourceFactory( supportFileName );
			PreParseInformation dictionary = dataSource.getDictionary();
			script = dictionary.produceCreateStatements();			
		}
		catch (IOException error) 
		{
			error.printStackTrace();
		} 
		catch (ClassNotFoundException error) 
		{
			error.printStackTrace();
		}
		finally
		{
			// In finally, so the fallback is set whenever no script was produced.
			if (script == null) script = "Failed to produce script!";
		}
		out.println( script );

	}

}
