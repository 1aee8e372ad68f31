/*
 * Blocks uninstall of an instance while another instance depends on it. It runs only in uninstall
 * mode and walks the instance's dependent minor instances, skipping those whose technology is
 * auto-added. It throws error 17644 for the first remaining one, naming the technology, name and
 * server of both instances. Scopes on proxy, instance name and server re-run the check when the
 * target changes.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierUninstallInstanceDependencies extends CollectionEntryNoResponse
{
	public EntryTierUninstallInstanceDependencies(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("detected-proxy-id");
		addScope("instance-name");
		SetupProcessTier processAppTier = (SetupProcessTier)process;
		addScope(processAppTier.getInstanceServerNameParameterName());
	}
	
	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		if (mode == null || !(mode instanceof SetupModeUninstall)) return false;

		return true;
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		SetupProcessTier process = (SetupProcessTier)getSetupProcess();
		// Guards on the process's current mode as well as on the mode runInMode receives.
		if (!(process.getMode() instanceof SetupModeUninstall)) return;

		DbInstance dbInstance = process.getDbInstance();
		
		for (DbInstanceDependency dbInstanceDependency : dbInstance.getDependentMinorInstances())
		{
			DbInstance depend = dbInstanceDependency.getMinorInstance();
			
			// Auto-added dependents never block. For example, with one auto-added and one regular
			// dependent, only the regular one is reported.
			if (depend.getTechnologyCode().isAutoAdded()) continue;
			
			InfraException e = new InfraException(null, "uninstall blocked due to dependencies");
			e.setErrorNumber(17644);
			e.setParameter("uninstalled-instance-technology", dbInstance.getTechnologyCode());
			e.setParameter("uninstalled-instance-name", dbInstance.getName());
			e.setParameter("uninstalled-instance-server", dbInstance.getServer().getName());
			
			e.setParameter("depend-instance-technology", depend.getTechnologyCode());
			e.setParameter("depend-instance-name", depend.getName());
			e.setParameter("depend-instance-server", depend.getServer().getName());
			// Throwing inside the loop means only the first blocking dependency is reported.
			throw e;
		}
	}
}
