/*
 * Password parameter whose cached value is kept encrypted. Values read from parameters or the
 * registry arrive encrypted; writing decrypts to clear text and re-encrypts for the target, with
 * encrypt for the registry and encryptI3Internal for setup parameters. Loading from the registry
 * requires a LoadPasswords, which is told whether the user must re-enter the password each time.
 */
package com.sydalia.infra.setup.core.registry;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

public class RegistryParameterEncrypted extends RegistryParameter
{
	private boolean m_mustBeFilledEveryTime;
	
	/**
	 * @param setupParameterName is the clear pass parameter
	 * @param registryPath - the path in the registry tree
	 * @param mustBeFilledEveryTime - if it is true, in the LoadPasswords, the user will have to fill it every time
	 */
	public RegistryParameterEncrypted(String setupParameterName, String registryPath, boolean mustBeFilledEveryTime)
	{
		super(setupParameterName, registryPath);
		m_mustBeFilledEveryTime = mustBeFilledEveryTime;
	}

	protected boolean getMustBeFilledEveryTime()
	{
		return m_mustBeFilledEveryTime;
	}
		
	
	public String getFromParameters(SetupProcess process) throws PssInternalException
	{
		// Always read as mandatory and in encrypted form, matching the encrypted registry value
		// that getFromRegistry caches.
		m_value = process.getParameters().getPasswordParameterValueAsEncrypted(m_parameterName, true);
		
		return m_value;
	}
	
	
	public String getValueDecrypted() throws PssInternalException
	{
		return new I3Encrypt().decrypt(getValue());
	}
	
	public void setToParameter(SetupProcess process, LoadPasswords loadPasswords) throws PssInternalException
	{
		// The cached form is decrypted and re-encrypted with the internal scheme; without
		// LoadPasswords it is set directly, otherwise LoadPasswords receives it along with the
		// must-be-filled-every-time flag.
		String valueClear = getValueDecrypted();
		String valueEncrypted =  new I3Encrypt().encryptI3Internal(valueClear);
		if(loadPasswords==null)
		{
			process.getParameters().setParameter(m_parameterName,  valueEncrypted);
		}else
		{
			loadPasswords.loadPassword(process.getParameters(), m_parameterName,  valueEncrypted, getMustBeFilledEveryTime());
		}
	}

	
	protected void setValueToRegistry(String path, DbProxy proxy) throws PssInternalException
	{
		path = RegistryProxySpecificFiles.changeToSpecificPath(path, proxy);
		QuickRegistry.setValue(path, new I3Encrypt().encrypt(getValueDecrypted()));
	}


	/**
	 * Only the registry-to-parameters direction needs LoadPasswords; the base copy(process,
	 * installMode) passes null, so here it works only in install mode.
	 */
	public void copy(SetupProcess process, boolean installMode,	LoadPasswords loadPasswords)	throws PssInternalException
	{
	
		if (!installMode && loadPasswords==null)
		{	
			throw new InfraException(null,"load password must be specified");
		}	
		
		super.copy(process, installMode, loadPasswords);
	}

}
