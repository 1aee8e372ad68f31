/*
 * Loads the properties under one registry path with a single request, then answers key lookups
 * against them. Each key is tried under every sub path in the order the paths were added, and the
 * first value found wins. Typed getters parse that string. Their overloads with a default fall
 * back when the key is missing or cannot be parsed.
 */
package com.sydalia.oracle.shared.tuner;

import com.sydalia.oracle.shared.XmlUtilities;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 
 * RegistryManager reads registry values under a registry path, looking keys up
 * through a list of sub paths.
 */
public class RegistryManager
{

	private static final String PATH_SEPERATOR = ".";
	private Properties registry;
	private ArrayList path;

	public RegistryManager(String regPath)
	{
		buildRegistry(regPath);
		path = new ArrayList();
		// The empty first prefix means ".key" is always tried before any added sub path.
		path.add("");
	}

	public void setRegistryPath(String regPath)
	{
		// Reloads the values while keeping the sub paths already added.
		buildRegistry(regPath);
	}

	private void buildRegistry(String path)
	{
		// A failed request, e.g. a path that does not exist, leaves no values, so every lookup
		// gives its default.
		try
		{
			
			RegistryRequestBuilder registryBuilder = new RegistryRequestBuilder(0);
			
			registryBuilder.addGet(0,path);
			registry = XmlUtilities.getPropertiesResponse(registryBuilder.sendRequestToFocal().getResponse(0));
		}
		catch (PssInternalException re)
		{
			registry = new Properties();
		}

	}

	public void addPath(String path)
	{
		this.path.add(path);
	}

	public String getValue(String key)
	{
		String val;
		for (int pathIdx = 0; pathIdx < path.size(); pathIdx++)
		{
			// With sub path "db" added, key "port" is tried as ".port" and then as "db.port".
			val = registry.getProperty(path.get(pathIdx)+PATH_SEPERATOR+key);
			if (val != null)
				return val;
		}
		return null;
	}

	public String getValue(String key, String def)
	{
		String val = getValue(key);
		if (val == null)
			return def;

		return val;
	}

	public Integer getIntValue(String key)
	{
		try
		{
			// A missing key reaches valueOf as null and throws, so missing and non-numeric values
			// both return null.
			return Integer.valueOf(getValue(key));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public Integer getIntValue(String key, Integer def)
	{
		Integer val = getIntValue(key);
		if (val == null)
			return def;

		return val;
	}

	public Long getLongValue(String key)
	{
		try
		{
			return Long.valueOf(getValue(key));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public Long getLongValue(String key, Long def)
	{
		Long val = getLongValue(key);
		if (val == null)
			return def;

		return val;
	}

	public Double getDoubleValue(String key)
	{
		try
		{
			return Double.valueOf(getValue(key));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public Double getDoubleValue(String key, Double def)
	{
		Double val = getDoubleValue(key);
		if (val == null)
			return def;

		return val;
	}
}
