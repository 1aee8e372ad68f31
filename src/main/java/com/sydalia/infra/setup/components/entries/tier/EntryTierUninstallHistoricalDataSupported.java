/*
 * Detects "historical-data-supported" during uninstall only. Both the field's default and whether
 * the entry is enabled come from isUnmonitorSupported, which asks the instance technology whether
 * it can show historical data. When it cannot, the entry is disabled; when it can, the default is
 * true.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierUninstallHistoricalDataSupported extends CollectionEntryDetectOneField
{
	public EntryTierUninstallHistoricalDataSupported(SetupProcess process) throws PssInternalException
	{
		super(process);
	}
	
	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		// Accepts only uninstall modes; a null mode is rejected.
		if (mode == null || !(mode instanceof SetupModeUninstall)) return false;

		return true;
	}
	
	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "historical-data-supported";
	}

	@Override
	protected void handleDefaults() throws PssInternalException
	{
		// The base defaults are applied first, then this field's default is overwritten with the
		// technology's capability.
		super.handleDefaults();
		getDefaults().setDefaultValue(getRequiredField(),
				isUnmonitorSupported((SetupProcessTier)getSetupProcess()));
	}
	
	@Override
	protected boolean isEnabled() throws PssInternalException 
	{
		return isUnmonitorSupported((SetupProcessTier)getSetupProcess());
	}

	public static boolean isUnmonitorSupported(SetupProcessTier process) throws PssInternalException
	{
		return process.getInstanceTechnology().isShowHistoricalDataSupported();
	}
	
	
}
