/*
 * Process-wide holder for two registry branches read through BasicConfig: the product branch and
 * the branch of one SAP instance at \registry\instances\sap\<dbserver>\<SID>\. Each branch is null
 * until its load method is called. reloadInstance replaces the singleton with a fresh, unloaded
 * one, and callers still holding the old object keep its branches.
 */
package com.sydalia.sap.focalpoint.retriever;

import com.sydalia.api.sharedutil.utilities.Logger;

public class I3RegistryHandler
{
	static public String I4SAP_PRODUCT_MAIN_PATH = "\\registry\\products\\indepth-sap\\";
	static public String I4SAP_SAP_INSTANCE_MAIN_PATH = "\\registry\\instances\\sap\\";
	static public String INSTANCE_GENERAL_SUB_BRANCH = "general"; 
	static public String INSTANCE_APPSVR_SUB_BRANCH = "appsvr"; 
	static public String INSTANCE_CLIENTS_SUB_BRANCH = "clients"; 
	static public String I4SAP_FP_MAIN_PATH = "focalpoint";	
	static public String REGISTRY_SEP = "\\";	

	private BasicConfig m_i4sap_sap_instance_Branch;

	private BasicConfig m_i4sap_fp;
	
	private static I3RegistryHandler m_SingletonInstance = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static I3RegistryHandler getInstance()
	{
		if(m_SingletonInstance == null)
		{
			m_SingletonInstance = new I3RegistryHandler();
		}
		
		return m_SingletonInstance;
	}
	
	public synchronized static I3RegistryHandler reloadInstance()
	{
		Logger.fine("Start I3RegistryHandler method I3RegistryHandler");
		m_SingletonInstance = new I3RegistryHandler();
		Logger.fine("End I3RegistryHandler method I3RegistryHandler");
		return m_SingletonInstance;
	}
	
	private I3RegistryHandler()
	{
	}
	
	public void loadFocalPointMainRegistryBranch()
	{
		String path = I4SAP_PRODUCT_MAIN_PATH;
		
		try
		{
			m_i4sap_fp = new BasicConfig(path);
		}
		catch (Exception eee)
		{
		}
	}
	
	
	public void loadSAPInstanceMainRegistryBranch(String dbserver, String SID)
	{
		// An empty server or SID leaves the previous branch in place; a null argument throws
		// NullPointerException.
		if(dbserver.equalsIgnoreCase("") || SID.equalsIgnoreCase(""))
		{
			return;
		}
		String path = I4SAP_SAP_INSTANCE_MAIN_PATH + dbserver + REGISTRY_SEP + SID + REGISTRY_SEP; 
		try
		{
			Logger.fine("Trying to find the main registry branch for Precise for SAP with the parameters:\n" +
						"dbserver=" + dbserver + "\n" + 
						"sid=" + SID + "\n" + 
						"path=" + path + "\n");			
			m_i4sap_sap_instance_Branch = new BasicConfig(path);
		}
		catch (Exception e)
		{
			Logger.severe(Messages.MSG_2325710, new Object[]{"Main registry branch for Precise for SAP dbserver=" + dbserver + " sid=" + SID + " path=" + path + "not found."},new Object[]{e});
		}
	}

	public BasicConfig geti4sapfpRegistry()
	{
		return m_i4sap_fp;
	}



	public BasicConfig getInstanceBranch()
	{
		return m_i4sap_sap_instance_Branch;
	}


	/**
	 * Builds subbranch.param, which BasicConfig then prefixes with the SID segment: for server db1
	 * and SID PRD, ("general", "p") reads "PRD.general.p". Throws NullPointerException if no
	 * instance branch has been loaded.
	 */
	public String getParamFromSubInstanceBranch(String subbranch, String param)
	{
		return m_i4sap_sap_instance_Branch.getProperty(subbranch + "." + param);
	}
}
