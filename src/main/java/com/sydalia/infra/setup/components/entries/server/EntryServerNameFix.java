/*
 * Lower-cases the server alias and the physical server name, writing each back through
 * setParameterAndForceDefaults only when lowering changes it. The step runs in every setup mode at
 * the VALUES_BYPASS_SERVER priority. Simulated runs never mark it done, so a simulated pass leaves
 * it to run again for real.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class EntryServerNameFix extends CollectionEntryNoResponse
{
	/**
	 * Needed because the alias key is built directly from the prefix rather than through the
	 * helper.
	 */
	private String m_prefix;
	private ServerEntryUtil m_util;

	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	public EntryServerNameFix(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
	{
		super(process);
		addScope("detected-proxy-id");

		m_prefix = prefix;
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}

	/**
	 * Returns true for every mode, so the fix also applies outside install.
	 */
	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		return true;
	}

	// ------------------------------------------------------------------------
	// implementation
	// ------------------------------------------------------------------------

	@Override
	public void setDone(boolean done, boolean simulate)
	{
		// ignore simulated runs
		if (simulate)
			{
				// Skipping the base call leaves the done state unchanged after a simulation.
				return;
			}

		super.setDone(done, simulate);
	}

	// ------------------------------------------------------------------------

	@Override
	public boolean isMandatory() throws PssInternalException
	{
		// Mandatory status is left to the helper.
		return m_util.isMandatory(this);
	}

	// ------------------------------------------------------------------------

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		// Runs at the bypass-server values priority rather than the default one.
		return CollectionEntryPriority.VALUES_BYPASS_SERVER;
	}
	
	
	// ------------------------------------------------------------------------

	@Override
	protected void execute() throws PssInternalException
	{
		// Built by hand as '<prefix>-server-machine-name', unlike the helper-built physical-name
		// key below.
		String parameterName = m_prefix + "-server-machine-name";
		String name = m_util.getServerName(this);
		// For example, 'Srv-A' lowers to 'srv-a', differs, and is written back; 'srv-a' is left
		// untouched and no defaults are forced.
		if (!name.equals(EnhancedString.lower(name)))
			{
				name = EnhancedString.lower(name);
				setParameterAndForceDefaults(parameterName, name);
			}

		// The physical name is kept per server, under the key getServerFullName reads.
		parameterName = m_util.getParameterName(this, "server-machine-physical-name-");
		name = m_util.getServerFullName(this);
		// Same rule for the full name; an already lower-case value causes no write.
		if (!name.equals(EnhancedString.lower(name)))
			{
				name = EnhancedString.lower(name);
				setParameterAndForceDefaults(parameterName, name);
			}
	}
}
