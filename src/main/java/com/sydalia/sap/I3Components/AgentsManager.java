package com.sydalia.sap.I3Components;

import java.io.File;
import java.util.Vector;

public class AgentsManager {
	
	public static void main (String[] args) {
	   AgentsManager agentsManager = new AgentsManager();
	   // args[0] must be present; with no arguments this throws before any output.
	   if (args[0].equalsIgnoreCase("log")) {
		   agentsManager.log();
	   }
	}
	
	public void log () {
		
		File temp = new File(".");
		String sLogPath = temp.getAbsolutePath();
		
		if ((sLogPath == null) || (sLogPath.equalsIgnoreCase(""))) {
			System.out.println("+FAIL");
			System.out.println("+3142:Failed to get logs."); 
			return;
		}
	   	int iTemp = sLogPath.toLowerCase().indexOf("products" + File.separator + "sap");
		
		// If the working directory path has no "products/sap" segment, iTemp is -1 and substring
		// throws; the trace folder is found only by that layout.
		sLogPath = sLogPath.substring(0, iTemp);
		File fLogPath = new File(sLogPath +"trace");
		
		// listFiles returns null when the trace folder is missing or unreadable, which is
		// reported as a failure.
		File [] fList = fLogPath.listFiles();
		if (fList == null) {
			System.out.println("+FAIL");
			System.out.println("+3142:Failed to get logs."); 
			return;
		}
	   System.out.println("+SUCCESS");
	   Vector vErrorsNames = new Vector();
	   for (int i=0; i< fList.length; i++) {
			checkCurrentFolder(fList[i]);
	   }//end of for
		
	} // End of log ()
	
	public void checkCurrentFolder(File dir) {
	//get The Folder Before Files:
		String [] sFiles =  dir.list();
		File temp = null;
		Vector vFiles = new Vector ();
		Vector vDir = new Vector ();
		// A null list means dir is a plain file or cannot be read, so its own path is printed as a
		// log entry.
		if (sFiles == null) {
			System.out.println("+LOG 1122 : " + dir.getAbsolutePath());
			return;
		}
	//if Under current Dir there is a Folder, Save it as temp Files
		for (int ii=0; ii< sFiles.length; ii++) {
			temp = new File (dir, sFiles[ii]);
			if (temp.isDirectory()) {
				vDir.addElement(temp);
			}else {
				vFiles.addElement(temp);
			}
		}//end of for
		sFiles = null;
	
		// Files of a folder are all printed before any subfolder is entered, so output lists each
		// level's files ahead of deeper ones.
		for (int i=0; i < vFiles.size(); i++) {
			temp = (File)vFiles.elementAt(i);
			System.out.println("+LOG 1122 : " + temp.getAbsolutePath());
		}
		vFiles.removeAllElements();
		
		for (int i=0; i < vDir.size(); i++) {
			temp = (File)vDir.elementAt(i);
			checkCurrentFolder (temp);
		}
	vDir.removeAllElements();
	}

}
