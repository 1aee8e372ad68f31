/*
 * Setup entry that invokes the CheckFocalUp server action for the product code of its
 * ComponentInstallationTypeFocal, but only after optional gates pass. The constructor registers
 * "detected-proxy-id" as scope, plus the indication parameter when one is given. execute first
 * filters on the Oracle environment flag, then on the indication parameter. It calls the check
 * only when at least one DB instance of the tier's instance technology loads.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.apptier;

import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.server.actions.CheckFocalUp;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVerifyFocalUp extends CollectionEntryNoResponse
{

	private ComponentInstallationTypeFocal m_type;
	private String m_existParameterName;
	/**
	 * Three-state gate: null runs in any environment, true runs only in an Oracle environment,
	 * false runs only outside one.
	 */
	private Boolean m_runOnlyOnOracle;

	
	public EntryVerifyFocalUp(SetupProcess setupProcess, ComponentInstallationTypeFocal type) throws PssInternalException
	{
		this(setupProcess, type, null, null);
	}
	
	public EntryVerifyFocalUp(SetupProcess setupProcess, ComponentInstallationTypeFocal type, String indicationParameterName, Boolean runOnlyOnOracle) throws PssInternalException
	{
		super(setupProcess);
		addScope("detected-proxy-id");
		m_type = type;
		m_runOnlyOnOracle = runOnlyOnOracle;
		m_existParameterName = indicationParameterName;
		if (m_existParameterName != null)
		{
			addScope(m_existParameterName);
		}
	}

	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		return true;
	}

	@Override
	protected void execute() throws PssInternalException
	{
		if (m_runOnlyOnOracle != null)
		{
			ProxyConfiguration configuration = new ProxyConfiguration(getSetupProcess().getProxy());
			if (m_runOnlyOnOracle && !configuration.isOracleEnvironment())
			{
				return;
			}
			if (!m_runOnlyOnOracle && configuration.isOracleEnvironment())
			{
				return;
			}
		}
		if (m_existParameterName != null)
		{
			// A missing indication parameter counts as true, so the check is skipped only when the
			// parameter is explicitly false.
			if (!getParameters().getParameterValueAsBoolean(m_existParameterName, true))
			{
				return;
			}
		}
		// Assumes the owning process is a SetupProcessTier; any other SetupProcess fails here with
		// ClassCastException.
		SetupProcessTier tier = (SetupProcessTier)getSetupProcess();
		if (DbInstances.loadByTechnology(tier.getProxy(), tier.getInstanceTechnology(), true).size() > 0)
		{
			new CheckFocalUp(tier.getGuiApi(), m_type.getProductCode(), tier.getProxy()).invoke();
		}
	}

}
