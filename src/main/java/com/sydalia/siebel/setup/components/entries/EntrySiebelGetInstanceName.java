/*
 * Detection entry for the "instance-name" field that runs only for one kind of proxy environment,
 * chosen by the constructor flag, and forbids editing. EntrySiebelGetSystemDetails gives this same
 * field its default value.
 */
package com.sydalia.siebel.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class EntrySiebelGetInstanceName extends CollectionEntryDetectOneField
{
	/**
	 * Fixed at construction; invoke compares it with the proxy's Oracle check.
	 */
	private boolean m_runOnlyOnOracle;
	
	public EntrySiebelGetInstanceName(SetupProcess setupProcess, boolean runOnlyOnOracle) throws PssInternalException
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
		
		// Detection runs only when the flag equals isOracleEnvironment(): flag true on an Oracle
		// proxy, or flag false on a non-Oracle one. Otherwise invoke returns null and the
		// superclass detection is skipped.
		if (m_runOnlyOnOracle && !conf.isOracleEnvironment()) return null;
		if (!m_runOnlyOnOracle && conf.isOracleEnvironment()) return null;
		
		return super.invoke();
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "instance-name";
	}

	// forbid the "edit" button
	@Override
	protected boolean isAllowEditChange() throws PssInternalException
	{
		return false;
	}
}
