/*
 * Binds one setup parameter name to a registry path plus optional extra paths, caching the last
 * value read or written in m_value. Registry reads, writes and deletes go through the
 * proxy-specific path mapping, except getFromRegistry with getFromSpecific false. copy chooses the
 * direction: parameters to registry in install mode, registry to parameters otherwise. Subclasses
 * add typed accessors or override single steps for formatting and encryption.
 */
package com.sydalia.infra.setup.core.registry;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.LinkedList;

public class RegistryParameter
{
	/**
	 * example : "I3PSS_PATH_SERVER_UTILS_DIR"
	 */
	protected String m_parameterName;
	
	/**
	 * example : "products/infrastructure/server/path/server-direcotry"
	 */
	protected String m_registryPath;
	
	/**
	 * example : "products/infrastructure/server/path/server-direcotry"
	 */
	protected LinkedList<String> m_addtionalRegistryPaths = new LinkedList<String>();
	
	
	/**
	 * Shared between the steps: getFrom... calls store what they read here and setTo... calls
	 * write it out, so a copy is a read of this field followed by a write.
	 */
	protected String m_value;
	
	public RegistryParameter(String setupParameterName, String registryPath)
	{
		m_registryPath = registryPath;
		m_parameterName = setupParameterName;
	}
	
	public RegistryParameter(String setupParameterName, String registryPath, String ... additionalRegistryPaths)
	{
		this(setupParameterName, registryPath);
		for (String path : additionalRegistryPaths)
			m_addtionalRegistryPaths.add(path);
	}
	
	
	
	public String getValue()
	{
		return m_value;
	}
	
	public void setValue(String value)
	{
		m_value = value;
	}
	
	

	/**
	 * Any exception, not only a missing entry, yields null; m_value then keeps its earlier content
	 * because the assignment never happens.
	 */
	public String getFromRegistryIgnoreNotFound(DbProxy proxy) throws PssInternalException
	{
		try
		{
			return getFromRegistry(proxy);
		}
		catch( Exception e )// exception may be thrown if not found in registry.
		{
			return null;
		}
	}
	
	public String getFromRegistry(DbProxy proxy) throws PssInternalException
	{
		return getFromRegistry(proxy, true);
	}
	
	public String getFromRegistry(DbProxy proxy, boolean getFromSpecific) throws PssInternalException
	{
		String path;
		if( getFromSpecific )
		{
			path = RegistryProxySpecificFiles.changeToSpecificPath(m_registryPath, proxy);
		}
		else
			path = m_registryPath;
		m_value = QuickRegistry.getValue(path);
		return m_value;
	}



	public void deleteFromRegistry(SetupProcess process) throws PssInternalException
	{
		deleteFromRegistry(process.getProxy());
	}
	
	public void deleteFromRegistry(DbProxy proxy) throws PssInternalException
	{
		String path = RegistryProxySpecificFiles.changeToSpecificPath(m_registryPath, proxy);
		QuickRegistry.delete(path);
	}

	
	/**
	 * On any failure the error is logged at fine level and the default is both cached and
	 * returned.
	 */
	public String getFromRegistryWithDefault(DbProxy proxy, String defaultValue) throws PssInternalException
	{
		try
		{
			m_value = QuickRegistry.getValue(RegistryProxySpecificFiles.changeToSpecificPath(m_registryPath, proxy));
		}
		catch (Exception e)
		{
			SetupLogger.getLogger().fine("ignoring error", e);
			m_value = defaultValue;
		}
		return m_value;
	}
	
	public String getFromParameters(SetupProcess process) throws PssInternalException
	{
		return getFromParameters(process, true);
	}
	
	public String getFromParameters(SetupProcess process, boolean mandatory) throws PssInternalException
	{
		String value = process.getParameters().getParameterValue(m_parameterName, mandatory);
		
		// The read value is returned as is, but m_value changes only when it is non-null and, for
		// optional reads, not the placeholder text awaiting user input; e.g. an optional
		// placeholder is returned while m_value keeps its old value.
		if( (value != null) && (mandatory || !value.equals("--- this field should be updated by the user ---")) )
			m_value = value;
		
		return value;
	}
	
	/**
	 * Writes the same cached value to the main path and then to each additional path, each mapped
	 * to its proxy-specific variant.
	 */
	public void setToRegistry(DbProxy proxy) throws PssInternalException
	{
		setValueToRegistry(m_registryPath, proxy);
		for( String path : m_addtionalRegistryPaths )
			setValueToRegistry(path, proxy);
	}
	
	protected void setValueToRegistry(String path, DbProxy proxy) throws PssInternalException
	{
		path = RegistryProxySpecificFiles.changeToSpecificPath(path, proxy);
		QuickRegistry.setValue(path, m_value);
	}
	
	public void setToParameter(SetupProcess process, LoadPasswords loadPasswords) throws PssInternalException
	{
		process.getParameters().setParameter(m_parameterName, m_value);
	}
	
	protected boolean getMustBeFilledEveryTime()
	{
		return false;
	}
	
	
	public void copyFromRegistryToParameter(SetupProcess process, LoadPasswords loadPasswords) throws PssInternalException
	{
		getFromRegistry(process.getProxy());
		setToParameter(process, loadPasswords);
	}
	
	public void copyFromRegistryToParameterWithDefault(SetupProcess process, String defaultValue) throws PssInternalException
	{
		getFromRegistryWithDefault(process.getProxy(), defaultValue);
		setToParameter(process, null);
	}
	
	
	public void copyFromParameterToRegistry(SetupProcess process) throws PssInternalException
	{
		getFromParameters(process);
		setToRegistry(process.getProxy());
	}
	
	public void copy(SetupProcess process, boolean installMode) throws PssInternalException
	{

		copy(process, installMode, null);
	}

	/**
	 * Install mode pushes parameters into the registry; otherwise the registry value is copied
	 * into the parameters, with loadPasswords passed on for subclasses that use it.
	 */
	protected void copy(SetupProcess process,	boolean installMode,LoadPasswords loadPasswords) throws PssInternalException
	{
		if (installMode)
			copyFromParameterToRegistry(process);
		else
			copyFromRegistryToParameter(process, loadPasswords);
	}

	public String getParameterName()
	{
		return m_parameterName;
	}

	public String getPath()
	{
		return m_registryPath;
	}
	/**
	 * Returns the cached value, which is null before any read or set.
	 */
	public String toString()
	{
		return getValue();
	}
	
}
