/*
 * Loads one of two client script templates from a directory prefix. Each public getter picks the
 * plain or dynamic file name by a flag and appends it to the path. It then passes the result to
 * readTplFile, which returns the whole file as a string, or logs a severe message and returns
 * null.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TplFiles
{
	public static final String FIRST_SCRIPT_TPL = "ClientS1.tpl";
	public static final String SECOND_SCRIPT_TPL = "ClientS2.tpl";

	public static final String FIRST_SCRIPT_DYNAMIC_TPL = "ClientS1_dynamic.tpl";
	public static final String SECOND_SCRIPT_DYNAMIC_TPL = "ClientS2_dynamic.tpl";

	 /**
	  * The path is joined to the name with no separator added, so it must end in one; e.g. "tpl/"
	  * with readDynamicTpls true reads "tpl/ClientS1_dynamic.tpl".
	  */
	 public static String getFirstTpl(String path, boolean readDynamicTpls, Logger log)
	 {
		 if (readDynamicTpls)
		 {
			 return readTplFile(path + FIRST_SCRIPT_DYNAMIC_TPL, log);
		 }
		 else
		 {
			 return readTplFile(path + FIRST_SCRIPT_TPL, log);
		 }
	 }
	 
	 public static String getSecondTpl(String path, boolean readDynamicTpls, Logger log)
	 {
		 if (readDynamicTpls)
		 {
			 return readTplFile(path + SECOND_SCRIPT_DYNAMIC_TPL, log);
		 }
		 else
		 {
			 return readTplFile(path + SECOND_SCRIPT_TPL, log);
		 }
	 }
	 
	 /**
	  * A missing file, an unreadable file and an IOException all return null instead of throwing,
	  * so callers must check the result before using it.
	  */
	 private static String readTplFile(String strName, Logger log)
	 {
			File fl = new File(strName);
			if (!fl.exists())
			{
				log.severe("File: " + strName + " does not exists");
				return null;
			}
			
			if (!fl.canRead())
			{
				log.severe("File: " + strName + " does not have read permission to read");
				return null;
			}
			
			
			String tplstr = null;
			try
			{
				tplstr = Utils.readFileToString(fl.getAbsolutePath());
			}
			catch (IOException ex)
			{
				log.log(Level.SEVERE, "Unable to read '" + strName  + "':", ex);
				return null;
			}
			
			return tplstr;		
	 }
}
