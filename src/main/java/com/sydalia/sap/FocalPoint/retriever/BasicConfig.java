/*
 * Configuration view over one registry branch, built on Properties whose defaults table holds the
 * loaded values. Values come either from RegistryMgr.loadRegistry for a backslash path or from an
 * XML file through XMLUtils. A null defaults table marks the branch as empty and makes reads
 * return their fallbacks. Writes are buffered by setProperty and sent in one request by save, or
 * sent at once by setPropertyAndSave; both create the branch if it is missing and reload the
 * defaults afterwards.
 */
package com.sydalia.sap.focalpoint.retriever;

import com.sydalia.api.retriever.FocalPoint.XMLUtils;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class BasicConfig extends Properties implements Serializable
{
	private static final long serialVersionUID = 6928991472183330530L;
	protected String registryPath = "";


	/**
	 * Last path segment plus a dot, prepended only by the one-argument getProperty; for
	 * \registry\products\indepth-sap\ it becomes "indepth-sap.".
	 */
	protected String regPrefix = "";
	
	private static String SEP = ".";
    
	/**
	 * Values set through setProperty that are waiting for save; the table is cleared after every
	 * save attempt, whether it succeeds or fails.
	 */
	private Hashtable<String, String> propertyToSave = new Hashtable<String, String>();  
	public BasicConfig(String regPath)
	{
		this(regPath, null);
	}
	
	public BasicConfig(String regPath,String absoluteFileName)
	{
		// A null path leaves the object empty, and no load is attempted.
		if (regPath == null)
		{
			super.defaults = null;
			return;
		}
		registryPath = regPath;
		if (absoluteFileName != null)
			loadFile(absoluteFileName);
		else
			load();
	}
	
	private void setRegPrefix()
	{
		// Drops the empty segment after the trailing backslash, then keeps what follows the
		// backslash before it, so the path is expected to end with a backslash.
		String temp = registryPath.substring(0, registryPath.lastIndexOf("\\"));
		regPrefix = temp.substring(temp.lastIndexOf("\\") + 1) + SEP;
	}
	
	private void load()
	{
		try
		{
			setRegPrefix();
			Logger.fine("Loading registry branch with path:" + registryPath);
			// regPrefix is set before the read, so it is in place even when loading fails.
			super.defaults = RegistryMgr.loadRegistry(registryPath);
		}
		catch (PssInternalException e)
		{
			Logger.severe(Messages.MSG_2325710,new Object[]{"path " + registryPath},new Object[]{e});
			super.defaults = null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		
		}
	}
	
	private void loadFile(String sFilePath)
	{
		try
		{
			HashMap<String, String> hash = XMLUtils.buildPropertiesHash(sFilePath);
			// An empty or unreadable file leaves defaults null, so the object reports an empty
			// registry. The file path never sets regPrefix, so one-argument lookups use the raw
			// keys.
			if (hash == null || hash.size() == 0)
				return;
			super.defaults = new Properties();
			for (String key : hash.keySet())
				defaults.put(key, hash.get(key));
		}
		catch (FileNotFoundException fnf)
		{
			super.defaults = null;
		}
		catch(Exception e)
		{
			super.defaults = null;
			e.printStackTrace();
		}
			
	}
	
	public void load(String regPath)
	{
		registryPath = regPath;
		load();
	}
	
	
	public void reload()
	{
		try
		{
			super.defaults = RegistryMgr.loadRegistry(registryPath);
		} catch (PssInternalException e)
		{
			super.defaults = null;
			e.printStackTrace();
		}
	}
	public void init(String path)
	{
		registryPath = path;
		setRegPrefix();
	}

	/**
	 * Looks up the key without regPrefix and treats an empty stored value like a missing one,
	 * returning defaultValue.
	 */
	public String getProperty(String key, String defaultValue)
	{
		if (isRegistryEmpty())
			return defaultValue;
		String val = super.getProperty(key, defaultValue);
		if (val != null && !val.equals(""))
			return val;
			
		return defaultValue;

	}

	public String getProperty(String key)
	{
		if (isRegistryEmpty())
			return null;
		// Unlike the two-argument form, the key is prefixed, so getProperty("x") on branch
		// indepth-sap reads "indepth-sap.x".
		return super.getProperty(regPrefix + key);
	}

	/**
	 * Reads the unprefixed key; a missing, empty or unparsable value gives defaultValue.
	 */
	public int getIntProperty(String key, int defaultValue)
	{
		String sVal = getProperty(key, "");

		int retVal = defaultValue;

		if (!sVal.equals(""))
			try
			{
				retVal = Integer.parseInt(sVal);
			} catch (NumberFormatException ex)
			{
			}

		return retVal;
	}

	public double getDoubleProperty(String key, double defaultValue)
	{
		String sVal = getProperty(key, "");

		double retVal = defaultValue;

		if (!sVal.equals(""))
			try
			{
				retVal = Double.parseDouble(sVal);
			} catch (NumberFormatException ex)
			{
			}

		return retVal;
	}

	/**
	 * Any non-empty value other than "false", in any letter case, counts as true, so "no" or "0"
	 * yields true.
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue)
	{

		String sVal = getProperty(key, "").toLowerCase();

		boolean retVal = defaultValue;

		if (!sVal.equals(""))
		{

			if (sVal.equals("false"))
				retVal = false;
			else
				retVal = true;

		}

		return retVal;

	}

	/**
	 * A null value is ignored and reported as success. Any failure while creating the branch,
	 * writing or reloading returns false and leaves the key buffered.
	 */
	public boolean setPropertyAndSave(String key, String value)
	{
		if(value == null)
			return true;
		
		try
		{
			createBranch();
			RegistryMgr.setParameter(registryPath, key, value);
			reload();
			propertyToSave.remove(key);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Only buffers the pair for save and returns null. The Properties table itself is not changed,
	 * so the value cannot be read until it is saved and reloaded.
	 */
	public Object setProperty(String key, String value)
	{
		if(value == null)
			return null;
		
		propertyToSave.put(key, value);

		return null;
	}

	public void delProperty(String key)
	{
		RegistryMgr.delParameter(registryPath, key);
		reload();
	}
	
	public void delProperty()
	{
		RegistryMgr.delParameter(registryPath);
	}

	/**
	 * The branch is created before the empty check, so even a save with nothing pending makes sure
	 * the branch exists; on failure the buffered values are discarded.
	 */
	public boolean save()
	{
		try
		{
			createBranch();
			if(propertyToSave.isEmpty())
				return true;
			RegistryMgr.setParameter(registryPath, propertyToSave);
			reload();
			propertyToSave.clear();
			return true;
		}
		catch(Exception e)
		{
			propertyToSave.clear();
			return false;
		}
	}
	
	/**
	 * Acts only when nothing is loaded: for \a\b\c\ it takes branch name c and parent path \a\b\
	 * and asks RegistryMgr to create the branch.
	 */
	private boolean createBranch() throws Exception
	{
		if(isRegistryEmpty())
		{
			String temp = registryPath.substring(0, registryPath.lastIndexOf("\\"));
			String branchName = temp.substring(temp.lastIndexOf("\\") + 1) ;
			String path = temp.substring(0, temp.lastIndexOf(branchName));
			RegistryMgr.setBranch(path, branchName);
		}
		return true;
	}
	
	public boolean isRegistryEmpty() 
	{
		if (super.defaults == null)
			return true;
		
		return false;
	}
}
