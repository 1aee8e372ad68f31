package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.globalParams.GlobalParams;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Intended to manage encoding for input files
 */
public class InputEncodingManager 
{

	private static InputEncodingManager inputEncodingManager = null;

	// Key is tech code or tech type. Value is encoding.
	// Example: key-> JE or JE_server1, value->UTF-8 
	private Map techs = new HashMap();
	private Map tech_servers = new HashMap();

	/**
	 * Generates instance of the InputEncodingManager.
	 * 
	 * @return instance of the InputEncodingManager.
	 * @throws InsightException
	 */
	static public synchronized InputEncodingManager getInstance() 
		throws InsightException
	{
		if (inputEncodingManager == null)
			inputEncodingManager = new InputEncodingManager();

		return inputEncodingManager;
    }

    /**
     * Reload input-encoding properties from the global params.
     *
     * @return instance of the InputEncodingManager.
     * @throws InsightException
     */
    static public synchronized InputEncodingManager reloadInstance()
		throws InsightException
    {
        // Replaces the shared instance so later getInstance calls see the current global params.
        inputEncodingManager = new InputEncodingManager();
        return inputEncodingManager;
    }

    /**
     * Constructor function.
     * 
     * @throws InsightException
     */
    private InputEncodingManager() throws InsightException
    {
	Properties regParams 
		=GlobalParams.getInstance().getSubTree("input-encoding.");

	for (Iterator it = regParams.entrySet().iterator();it.hasNext(); )
	{
		Map.Entry me = (Map.Entry)it.next();
		String fullKey = (String)me.getKey();
		String key = fullKey.substring("input-encoding.".length());

		// An underscore after the first character marks a tech-and-server key, e.g. "JE_server1";
		// a leading underscore counts as tech only.
		if (key.indexOf('_') > 0)
		{
			// tech and server key is defined
			tech_servers.put(key,me.getValue());
		}
		else
		{
			// tech only key is defined
			techs.put(key, me.getValue());
		}
	}
    }

	/**
	 * Go over the encoding hashmaps and return file-specific encoding
	 * if specified for the file (by tech or tech and server)
	 * 
	 * @param fullFileName
	 * @return
	 */
	public String getFileEncoding(String fullFileName)
	{
		String fileName = new File(fullFileName).getName();

		String encoding = "ISO-8859-1"; // default in case no params are defined for this tech

		if (fileName != null && fileName.length() > 0)
		{
			// 	New name structure: TTTT_sss_nnnnn.xml (Tech, Server, File prefix)
			// Check if encoding is defined for this file's tech and server
			String fileKey = Fwr2Utils.getFileTechAndServer(fileName); 
			// A tech and server match takes precedence over a tech-only setting.
			encoding = getTechServerEncoding(fileKey);

			if (encoding == null)
			{
				// No tech and server specific encoding. try tech-specific encoding
				try
				{
					String techCode = Fwr2Utils.getFileTechCode(fileName);
					encoding = getTechEncoding(techCode);
				}
				catch (Exception e)
				{
					// Get encoding of OS technology - for backward compatibility for old names.
					encoding = getTechEncoding("OS");
				}
			}						
		}

		return encoding;
	}
    
	/**
	 * get the encoding for the instance tech+server
	 * 
	 * @param fileName
	 * @return
	 */
	private String getTechServerEncoding(String fileName)
	{
		for (Iterator it = tech_servers.keySet().iterator();it.hasNext(); )
		{
			String key = (String)it.next();

			// Matches on key plus "_" so "JE_server1" does not match "JE_server10_...".
			if (fileName.startsWith(key + "_"))
			{
				return (String)tech_servers.get(key);
			}			
		}

		return null;
	}	

	/**
	 * get the encoding for the tech code.
	 * If no encoding is configured for the tech code, returns UTF-8
	 * for JE, OS and OA and ISO-8859-1 for the rest
	 * 
	 * @param techCode
	 * @return
	 */
    public String getTechEncoding(String techCode)
    {
		String encode = (String)techs.get(techCode);
		if ( encode != null)
			return encode;
		
		// Tech codes match ignoring case here, while the configured map lookup above is
		// case-sensitive.
		if( techCode.equalsIgnoreCase("JE") || 
			techCode.equalsIgnoreCase("OS") || 
			techCode.equalsIgnoreCase("OA"))
			
			return "UTF-8";
		else
			return "ISO-8859-1";										
	}
    
    public static void main(String[] args)
    {   
    	try
    	{
    		System.out.println(InputEncodingManager.getInstance().getFileEncoding("/path/morepath/OS_server1_123456.xml"));		
    		System.out.println(InputEncodingManager.getInstance().getFileEncoding("/path/morepath/OS_server2_123456.xml"));
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }	
	
}
