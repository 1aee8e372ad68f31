package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * This class has 3 purposes:
 * 1. To save the information read from the registry, regarding the installation parameters 
 * 		for both first time run or complete re-run.
 * 2. To remove a product from the 'installed' list in the registry (the register entry of
 * 		the installed products).
 * 3. To save the information from the custom specific parameters file for a manual run.  
 *
 */
public class InstallParamsManager 
{
	/**
	 * Registry subtree holding the install parameters; removeInstalled appends
	 * "installed/<product>/" to it.
	 */
	public final static String PARAMS_URL = "registry/products/pw/focalpoint/";
	public final static String TMP_PARAMS_URL = "products/dbms/files/tmp/pw_params.backup";
	/**
	 * These maps are static, so every instance shares them and reading adds to the same maps
	 * process-wide. Keys from earlier reads stay unless they are overwritten.
	 */
	private static HashMap<String, String> paramsHash = new HashMap<String, String>();
	private static HashMap<String, String> installedHash = new HashMap<String, String>();
	private static HashMap<String, String> customSpecificParamsHash = new HashMap<String, String>();
	
	public InstallParamsManager() throws PssInternalException
	{
		// The registry is loaded only on first use. Later default constructions reuse the cached
		// map.
		if(paramsHash.isEmpty())
			readFromRegistry();
		
	}
	
	public InstallParamsManager(boolean refresh) throws PssInternalException
	{
		// Passing true reloads the registry into the same maps. Keys are overwritten, not cleared,
		// so removed entries linger.
		if(refresh)
			readFromRegistry();		
	}
	
	public InstallParamsManager(String path) throws PssInternalException
	{
		String pathString = path;
		// A null or empty path falls back to the bundled default file.
		if(path == null || path.equals(""))
			pathString = "products/i3fp/install/pw-manual-schemas/customer-specific-params.xml"; 
		readCustomerSpecificParams(pathString);
	}	
	
	private void readFromRegistry() throws PssInternalException
	{
		Element paramsEl = QuickRegistry.getTree(InstallParamsManager.PARAMS_URL, InstallParamsManager.TMP_PARAMS_URL);		
		// A missing "database" element is handed straight to XmlUtility.getChildren.
		Element databaseParamsEl = paramsEl.getChild("database"); 
		List<Element> databadeParamList = XmlUtility.getChildren(databaseParamsEl);
		Iterator<Element> databaseParamsIter = databadeParamList.iterator();
		while(databaseParamsIter.hasNext())
		{
			Element currEl = databaseParamsIter.next();
			paramsHash.put(currEl.getName(), currEl.getValue()); 
		}
		
		Element installedEl = paramsEl.getChild("installed");
		// The "installed" section is optional; without it, installedHash only gains i3fpHash.
		if(installedEl != null)
		{						
			List<Element> installedList = XmlUtility.getChildren(installedEl);
			Iterator<Element> installedIter = installedList.iterator();		
			while(installedIter.hasNext())
			{
				Element currEl = installedIter.next();				
				installedHash.put(currEl.getName(), currEl.getValue());
			}
		}			
		
		SiteConfigParms siteConf = new SiteConfigParms();
		String i3FPHash = siteConf.getI3FPHash();
		// This is stored after the loop, so it overrides any registry entry of the same name.
		paramsHash.put("i3fpHash", i3FPHash);
		installedHash.put("i3fpHash", i3FPHash);
	}
	
	private void readCustomerSpecificParams(String paramsPath) throws PssInternalException
	{
		Element paramsEl = new XmlBuilder(paramsPath).getRoot();
		Element databaseParamsEl = paramsEl.getChild("database"); 
		List<Element> databadeParamList = XmlUtility.getChildren(databaseParamsEl);
		Iterator<Element> databaseParamsIter = databadeParamList.iterator();
		while(databaseParamsIter.hasNext())
		{
			Element currEl = databaseParamsIter.next();
			customSpecificParamsHash.put(currEl.getName(), currEl.getValue()); 
		}
		
		SiteConfigParms siteConf = new SiteConfigParms();
		String i3FPHash = siteConf.getI3FPHash();
		customSpecificParamsHash.put("i3fpHash", i3FPHash);					
	}	
	
	/**
	 * Remove a product from the list of the installed products 
	 * @param product - The product to remove
	 * @throws PssInternalException
	 */
	public static synchronized void removeInstalled(String product) throws PssInternalException
	{
		QuickRegistry.delete(PARAMS_URL + "installed/" + product + "/");			
	}
	
	/**
	 * Get the parameters information
	 * @return - The parameters information
	 */
	public HashMap<String, String> getParams()
	{
		return paramsHash;
	}
	
	/**
	 * Get the installed products' details
	 * @return - The installed products' details
	 */
	public HashMap<String, String> getInstalled()
	{
		return installedHash;
	}
	
	/**
	 * Get the custom specific params
	 * @return - The custom specific params
	 */
	public HashMap<String, String> getCustomerSpecificParams()
	{
		return customSpecificParamsHash;
	}
}
