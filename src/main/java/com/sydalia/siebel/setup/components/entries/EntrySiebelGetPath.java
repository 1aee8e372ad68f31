/*
 * Performs the same environment-gated detection as EntrySiebelGetInstanceName, but for the Siebel
 * path parameter and with editing allowed. EntrySiebelGetSystemDetails sets this parameter's
 * default.
 */
package com.sydalia.siebel.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

import org.jdom.Element;

public class EntrySiebelGetPath extends CollectionEntryDetectOneField
{
	/**
	 * Chosen per construction, so one instance can serve Oracle proxies and another can serve
	 * non-Oracle ones.
	 */
	private boolean m_runOnlyOnOracle;
	
	public EntrySiebelGetPath(SetupProcess setupProcess, boolean runOnlyOnOracle) throws PssInternalException
	{
		super(setupProcess);
		m_runOnlyOnOracle=runOnlyOnOracle;
		addScope("detected-proxy-id");
	}
	
	@Override
	public Element invoke() throws PssInternalException
	{
		// run only when the proxy environment matches the requested one
		
		ProxyConfiguration conf = new ProxyConfiguration(getSetupProcess().getProxy());
		
		// For example, with the flag false on an Oracle proxy, the second check returns null. Only
		// a flag that matches isOracleEnvironment() reaches super.invoke().
		if (m_runOnlyOnOracle && !conf.isOracleEnvironment()) return null;
		if (!m_runOnlyOnOracle && conf.isOracleEnvironment()) return null;
		
		return super.invoke();
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return SetupProcessTierSiebel.PARAMETER_SIEBEL_PATH;
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException 
	{
		return true;
	}
}
