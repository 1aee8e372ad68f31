/*
 * Prints, for the argument "log" in any case, a "+SUCCESS" line and then one "+LOG 1122 : <path>"
 * line for each file found under a "trace" folder next to the install root. On failure it prints
 * "+FAIL" and a "+3142" message instead. log() derives that root from the working directory and
 * hands each entry of the trace folder to checkCurrentFolder, which walks the tree depth-first.
 */
package com.sydalia.sap.focalpoint.general;

import java.io.File;
import java.util.Vector;

public class AgentsManager {
    public AgentsManager() {
	}
    
    static public void main(String args[])
    {
    	AgentsManager agentsManager = new AgentsManager();
    	if (args[0].equalsIgnoreCase("log"))
    		agentsManager.log();
    }
    
    public void log()
    {
    	File tempFile = new File(".");
    	String sLogPath = tempFile.getAbsolutePath();
    	if (sLogPath != null && !sLogPath.equalsIgnoreCase(""))
    	{
        	String sLowerPath = sLogPath.toLowerCase();
        	// A lowercased copy of the absolute path is searched, so the marker "products<sep>sap" is matched
        	// case-insensitively; everything before it is taken as the install root.
        	int iMarker = sLowerPath.indexOf("products" + File.separator + FPConstants.PRODUCT);
        	if (iMarker < 0)
        	{
        		System.out.println("+FAIL");
        		System.out.println("+3142:" + "Failed to get logs.");
        		return;
        	}
        	// The prefix keeps its trailing separator, so "/opt/x/products/sap/bin/." becomes
        	// "/opt/x/" and the trace folder resolves to "/opt/x/trace".
        	sLogPath = sLogPath.substring(0, iMarker);    		
        	File fLogPath = new File (sLogPath + "trace");
        	
        	// listFiles returns null when the trace path is missing or is not a directory, which
        	// is reported as a failure rather than as an empty success.
        	File[] fList = fLogPath.listFiles();
        	if (fList == null)
        	{
        		System.out.println("+FAIL");
        		System.out.println("+3142:" + "Failed to get logs.");
        		return;
        	}
        	// "+SUCCESS" is printed before any listing, so everything after it is path output.
        	System.out.println("+SUCCESS");
        	for (int i=0;i<fList.length;i++)
        	{
        		checkCurrentFolder(fList[i]);
        	}
    	}
    	else
    	{
    		System.out.println("+FAIL");
    		System.out.println("+3142:" + "Failed to get logs.");
    	}
    }
    
    public void checkCurrentFolder(File dir)
    {
    	String[] sFiles = dir.list();
    	Vector vFiles = new Vector();
    	Vector vDir = new Vector();
    	// A plain file passed in from the top-level loop also lands here, because list() on a file
    	// yields null, so top-level files are still reported with their path.
    	if (sFiles == null)
    	{
    		System.out.println("+LOG 1122 : "+dir.getAbsolutePath());
    		return;
    	}
    	for (int i=0;i<sFiles.length;i++)
    	{
    		File temp = new File(dir,sFiles[i]);
    		if (temp.isDirectory())
    			vDir.addElement(temp);
    		else
    			vFiles.addElement(temp);
    	}
    	sFiles = null;
    	// All files of a folder are printed before any of its subfolders are descended into.
    	for (int i=0;i<vFiles.size();i++)
    	{
    		File temp = (File)vFiles.elementAt(i);
    		System.out.println("+LOG 1122 : "+temp.getAbsolutePath());
    	}
    	vFiles.removeAllElements();
    	
    	for (int i=0;i<vDir.size();i++)
    	{
    		File temp = (File)vDir.elementAt(i);
    		checkCurrentFolder(temp);
    	}
    	vDir.removeAllElements();
    }
}
