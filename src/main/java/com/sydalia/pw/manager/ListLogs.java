package com.sydalia.pw.manager;

import com.sydalia.shared.dbms.utils.InstallParamsManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Prints a list of log files, each mapped to a display code, with +SUCCESS/+FAIL lines as the
 * header.
 */
public class ListLogs
{
	private static final String HOST = "pw_server";
	private static final String SID = "sid";
	
	private String machine = null;
	private String sid = null;
	
	/**
	 * this function extracts the needed info and prints it to the output stream.
	 * exceptions are caught; on failure a +FAIL result is printed.
	 */
	public void getList()
	{
		try
		{
			String ret = doWork();
		 	System.out.println(ret);
		}
		catch (Exception e)
		{
			System.out.println(makeBADResult());
		}
  		
	}
	
	/**
	 * This function opens the relevant directories and creates the output for the service.
	 * @return the output text
	 */
	private String doWork()
	{
		HashMap<String, String> prefixes = new HashMap<String, String>(); 
		HashMap<String, String> oraPrefixes = new HashMap<String, String>();

		initPrefixes(prefixes);
		
		String ret = makeOKResult();
		ret += getLogsList("logs", prefixes);
		
		try
		{
			// Oracle logs are optional: if the host or sid is missing, or the folder cannot be
			// read, only the main log list is returned.
			getHostSid();
			initOraPrefixes(oraPrefixes);
			ret += getLogsList("products"+File.separator+"oracle"+File.separator+sid+File.separator+"log", oraPrefixes);
		}
		catch (Throwable th)
		{
			
		}
		return ret;
	}
	

	private void getHostSid() throws Exception
	{
		InstallParamsManager ipm = new InstallParamsManager();
		HashMap<String, String> params = ipm.getParams();
        
        // Both values must be present; otherwise an exception skips the Oracle section.
        machine = params.get(HOST);
        sid = params.get(SID);
        if (machine != null && sid != null)
        	return;

        throw new Exception("cound not get sid/host info from pw installation parameters");
	}
	
	/**
	 * defining the relations between the file names and the display names.
	 * @param prefixes -
	 * 				the map the data is stored in.
	 */
	private void initPrefixes(HashMap<String, String> prefixes)
	{
		prefixes.put("pw.fp", "8350");
		prefixes.put("psin_pwfp_jvm", "8350");
		prefixes.put("pw.upgrade", "8363");
		prefixes.put("com.sydalia.pw.manager", "8350");
		prefixes.put("com.sydalia.pw.scheduler", "8352");
		prefixes.put("com.sydalia.pw.summary", "8353");
		prefixes.put("com.sydalia.pw.common", "8354");
		prefixes.put("com.sydalia.pw.purge", "8355");
		prefixes.put("com.sydalia.pw.loader", "8356");
		prefixes.put("com.sydalia.pw.install", "8357");
		prefixes.put("com.sydalia.pw.maintain", "8358");
		prefixes.put("com.sydalia.pw.retriever", "8359");
		prefixes.put("com.sydalia.shared.loader", "8356");
		prefixes.put("com.sydalia.shared.connectionpool", "8360");
		prefixes.put("com.sydalia.shared.ddml", "8361");
		prefixes.put("com.sydalia.shared.pres", "8362");
		prefixes.put("com.sydalia.shared.pw", "8362");
		prefixes.put("com.sydalia.shared.retriever", "8359");
		prefixes.put("com.sydalia.shared.util", "8363");
		prefixes.put("tuner_batch_jobs", "8369");
	}
	
	/**
	 * defining the relations between the file names and the display names.
	 * the prefixes are the relevant host, sid for this file name prefix (e.g for file 
	 * explain_host_sid.log prefix will be explain_host_sid)
	 * @param oraPrefixes
	 */
	private void initOraPrefixes(HashMap<String, String> oraPrefixes)
	{
		oraPrefixes.put("db_structure_"+machine+"_"+sid, "8364");
		oraPrefixes.put("explain_"+machine+"_"+sid, "8365");
		oraPrefixes.put("statistics_"+machine+"_"+sid, "8366");
		oraPrefixes.put("schema_"+machine+"_"+sid, "8367");
		// This key does not depend on the host or sid, unlike the other four.
		oraPrefixes.put("install.trc", "8368");
	}

	
	/**
	 * this function returns the boiler plate text we need to return ok
	 * @return result- 
	 * 					This will look like the following :
	 * 					+SUCCESS
	 * 					+ START 
	 */
	private String makeOKResult()
	{
		return "+SUCCESS\n+ START\n";
	}
	
	/**
	 * this function returns the boiler plate text we need to return FAIL
	 * @return result- 
	 * 					This will look like the following :
	 * 					+FAIL
	 * 					+ START 
	 */
	private String makeBADResult()
	{
		return "+FAIL\n+ START\n";
	}	
	

	/**
	 * this function opens the folder and creates the relevant output string.
	 * @param folder - the folder we need to work on
	 * @param inPrefixes - the map of file name prefix to display name
	 * @return the output lines for the matching files in the folder
	 */
	private String getLogsList(String folder, HashMap<String, String> inPrefixes)
	{
		File logs = new File(folder);
		// listFiles returns null if the folder is missing; the loop then throws, and for the
		// "logs" folder the caller prints the +FAIL result.
		File[] logFiles = logs.listFiles();
		String ret = "";
		for (int i = 0; i< logFiles.length; i++)
		{
			ret+=analyzeFile(logFiles[i].getName(), folder, inPrefixes);
		}

		return ret;	
	}
	
	/**
	 * this function does the logical job of mapping the file name to the display name and creating
	 * the relevant string.
	 * @param fileName -
	 * 					the name of the file (without folder)
	 * @param folder -
	 * 					the folder the log is in
	 * @param inPrefixes - 
	 * 					the prefix to display name map
	 * @return the output line for this file.
	 * if we can't find the relevant prefix for this file return "".
	 */
	private String analyzeFile(String fileName, String folder, HashMap<String, String> inPrefixes)
	{

		String prefix = getPrefix(fileName, inPrefixes); 
		if (prefix == null)
			return "";
		String name = inPrefixes.get(prefix);
		// Produces a line such as "+LOG 8350 : logs/pw.fp.log" (the separator depends on the
		// platform).
		return "+LOG "+name+" : "+folder+File.separator+fileName+"\n";
	}
	
	/**
	 * this function goes over the keys and looks for the matching one - 
	 * the one that matches the starting file name
	 * @param name - the file name
	 * @param inPrefixes - the map
	 * @return the matching key of the map, or null if there is none
	 */
	private String getPrefix(String name, HashMap<String, String> inPrefixes)
	{
		// HashMap order is not fixed, so if one name matches several keys, which key is returned
		// is not determined. Files that match no key are left out.
		Iterator<String> keys = inPrefixes.keySet().iterator();
		while (keys.hasNext())
		{
			String key = keys.next();
			if (name.startsWith(key))
				return key;
		}

		return null;
	}

	
	public static void main(String args[]) throws Exception
	{
		
	}
}
