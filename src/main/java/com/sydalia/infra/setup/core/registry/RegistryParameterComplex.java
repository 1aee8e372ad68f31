/*
 * Variant whose value is read and written through a replaceable ComplexParameterFormatter rather
 * than a single registry leaf, defaulting to DefaultComplexParamterFormatter, and stored into the
 * setup as a ComplexParameter.
 */
package com.sydalia.infra.setup.core.registry;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.formatters.ComplexParameterFormatter;
import com.sydalia.infra.setup.core.registry.formatters.DefaultComplexParamterFormatter;
import com.sydalia.shared.util.exception.PssInternalException;

public class RegistryParameterComplex extends RegistryParameter
{
	
	private ComplexParameterFormatter m_formatter;
	
	public RegistryParameterComplex(String setupParameterName, String registryPath)
	{
		super(setupParameterName, registryPath);
		this.m_formatter = new DefaultComplexParamterFormatter();
	}
	
	public RegistryParameterComplex(String setupParameterName, String registryPath, String... additionalRegistryPaths)
	{
		super(setupParameterName, registryPath, additionalRegistryPaths);
		this.m_formatter = new DefaultComplexParamterFormatter();
	}

	public void setFormatter(ComplexParameterFormatter formatter)
	{
		m_formatter = formatter;
	}

	
	/**
	 * The formatter receives the parameter name and the proxy-specific path; unlike the base class
	 * there is no option to skip the mapping.
	 */
	public String getFromRegistry(DbProxy proxy) throws PssInternalException
	{
		m_value = m_formatter.getFromRegistry(m_parameterName, 
				RegistryProxySpecificFiles.changeToSpecificPath(this.m_registryPath, proxy));
		
		return m_value;
	}

	public void setToRegistry(DbProxy proxy) throws PssInternalException
	{
		setToRegistry(true, proxy);
	}
	
	/**
	 * The main path is mapped to its proxy-specific variant while the additional paths reach the
	 * formatter unchanged; the single-argument form always passes override as true.
	 */
	public void setToRegistry(boolean override, DbProxy proxy) throws PssInternalException
	{
		m_formatter.setToRegistry(m_parameterName, m_value, RegistryProxySpecificFiles.changeToSpecificPath(m_registryPath, proxy), override);
		for( String path : m_addtionalRegistryPaths )
			m_formatter.setToRegistry(m_parameterName, m_value, path, override);
	}
	
	
	/**
	 * Wraps name and cached value in a ComplexParameter; loadPasswords is not used.
	 */
	public void setToParameter(SetupProcess process, LoadPasswords loadPasswords) throws PssInternalException
	{
		process.getParameters().setParameter(new ComplexParameter(m_parameterName, m_value));
	}


}
