/*
 * Defines an uninstall-only setup entry that asks for the boolean field show-historical-data for a
 * tier instance. The entry is enabled only when the tier process supports unmonitoring and the
 * process's database instance is monitored. Its default is false for an unmonitored instance and
 * otherwise follows the same support check. The constructor registers three scopes, the third
 * named by the tier process's server-name parameter.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierUninstallShowHistoricalData extends CollectionEntryDetectOneField
{
	public EntryTierUninstallShowHistoricalData(SetupProcess process) throws PssInternalException
	{
		super(process);
		addScope("detected-proxy-id");
		addScope("instance-name");
		// The process must be a SetupProcessTier; any other process type fails this cast with a
		// ClassCastException.
		SetupProcessTier processAppTier = (SetupProcessTier)process;
		addScope(processAppTier.getInstanceServerNameParameterName());
	}

	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		// instanceof is already false for null, so a null mode returns false, and only uninstall
		// modes run this entry.
		if ((mode != null) && (mode instanceof SetupModeUninstall))
			return true;
		return false;
	}

	@Override
	protected boolean isEnabled() throws PssInternalException
	{
		SetupProcessTier process = (SetupProcessTier)getSetupProcess();
		return EntryTierUninstallHistoricalDataSupported.isUnmonitorSupported(process) && instanceIsMonitored();
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "show-historical-data";
	}

	@Override
	protected void handleDefaults() throws PssInternalException
	{
		super.handleDefaults();
		// An unmonitored instance defaults to false without consulting the unmonitor-support
		// check.
		if (!instanceIsMonitored())
		{
			getDefaults().setDefaultValue(getRequiredField(), false);
			return;
		}
		// For a monitored instance the default equals isUnmonitorSupported, so it is true exactly
		// when isEnabled is true.
		getDefaults().setDefaultValue(getRequiredField(), EntryTierUninstallHistoricalDataSupported.isUnmonitorSupported((SetupProcessTier)getSetupProcess()));
	}

	private boolean instanceIsMonitored() throws PssInternalException
	{
		// Called from both isEnabled and handleDefaults, and each call rereads the flag from the
		// process's DbInstance instead of caching it.
		DbInstance instance = ((SetupProcessTier)getSetupProcess()).getDbInstance();
		return instance.getMonitored();
	}
}
