/*
 * Before uninstall, derives three parameters from the stored instance. "uninstall-run-scripts"
 * mirrors whether it is monitored, and "historical-data-supported" mirrors its technology.
 * "show-historical-data" keeps the user's choice (true when absent), but only if the technology
 * supports it. It runs at VALUES_BYPASS priority, only in uninstall mode.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierUninstallSetMonitoredParameters extends CollectionEntryNoResponse
{
	public EntryTierUninstallSetMonitoredParameters(SetupProcess process ) throws PssInternalException
	{
		super(process);
		
		addScope("detected-proxy-id");
		addScope("instance-name");
		addScope(((SetupProcessTier)process).getInstanceServerNameParameterName());
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		DbInstance instance = ((SetupProcessTier)getSetupProcess()).getDbInstance();

		getParameters().setParameter("uninstall-run-scripts", instance.getMonitored());

		boolean historicalDataSupported = instance.getTechnologyCode().isShowHistoricalDataSupported();
		
		boolean showHistoricalData = getParameters().getParameterValueAsBooleanWithDefault("show-historical-data", true);

		// For example, an unset choice (true) with an unsupported technology becomes false, and an
		// explicit false stays false whatever the technology.
		showHistoricalData = showHistoricalData && historicalDataSupported;
		
		getParameters().setParameter("historical-data-supported", historicalDataSupported);
		getParameters().setParameter("show-historical-data", showHistoricalData);
	}
	
	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		if (mode == null || !(mode instanceof SetupModeUninstall)) return false;

		return true;
	}
	
	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.VALUES_BYPASS;
	}
	
	@Override
	public void setDone(boolean done, boolean simulate)
	{
		// A simulated run leaves the done state unchanged, so the entry is still not done when the
		// real run comes.
		if (simulate) return; // do nothing
		super.setDone(done, simulate);
	}
}
