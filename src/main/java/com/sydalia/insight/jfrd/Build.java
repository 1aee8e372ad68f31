/*
 * Prints the text of the build_desc.txt resource to standard output, one line at a time. The path
 * has no leading slash, so it is resolved against this class's package. Any failure, including a
 * resource that cannot be found, is caught and prints the code 3010214 instead.
 */
package com.sydalia.insight.jfrd;

import com.sydalia.insight.commonutils.GeneralUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Build {

	public static void main(String[] args) {
		Build build = new Build();
		
		// Read input from jar. 
		build.readTextFromJar("build_desc.txt");
	}
	
	public void readTextFromJar(String resourcePath) {
		InputStream readStream = null;
		BufferedReader tempReader = null;
		
			try {			    
				readStream = getClass().getResourceAsStream(resourcePath);	
				tempReader = new BufferedReader(new InputStreamReader(readStream));
				
				String thisLine;
				
				while ((thisLine = tempReader.readLine()) != null) {
					System.out.println(thisLine);
				}
				
				GeneralUtil.safeClose(readStream);					
				GeneralUtil.safeClose(tempReader);
			} catch (Exception e) {
				GeneralUtil.safeClose(readStream);					
				GeneralUtil.safeClose(tempReader);
				System.out.println("3010214");
			}
		
		return;
	}
}
