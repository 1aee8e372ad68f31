/*
 * Runs once per setup, after commit, to attach a tier's base instance to every environment already
 * used by instances on the same server. It gathers the environments of all app tiers of those
 * instances into a set, so each environment is connected only once, and then connects the base
 * instance to each one. Only install does any work; edit and uninstall do nothing and are
 * estimated at zero.
 */
package com.sydalia.infra.setup.core.installers.predefined;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.core.entities.EntityInstanceTier;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.setup.components.RegisteredProductStorage;

import java.util.HashSet;

public class InstallerBaseInstanceApptiers extends InstallerProcessOnce
{

	public InstallerBaseInstanceApptiers( SetupProcess a_setup_process ) throws PssInternalException
	{
		super( a_setup_process );
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return 2;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 0;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return 0;
	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException
	{
		return InstallerPriority.POST_COMMIT_INSTALL_NORMAL;
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		handleAppTiers();
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
	}

	private void handleAppTiers() throws PssInternalException
	{
		// Requires a tier setup process, whose database instance serves as the base instance.
		SetupProcessTier setup_process = (SetupProcessTier)getSetupProcess();
		DbInstance baseInstance = setup_process.getDbInstance();

		// Removes duplicates when several app tiers share an environment, relying on DbEnvironment
		// equality.
		HashSet<DbEnvironment> environments = new HashSet<>();
		for ( DbInstance instance : DbInstances.loadByServer( baseInstance.getServer(), false ) )
		{
			// With a storage-mapping base instance, only instances whose technology the mapping
			// supports contribute environments; otherwise every instance on the server does.
			if ( baseInstance.getTechnologyCode().equals( RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING ) )
			{
				if ( !RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING.isTechnologySupported( instance.getTechnologyCode() ) ) continue;
			}
			for ( DbAppTier appTier : instance.getAppTiers().getApptiers() )
				environments.add( appTier.getEnvironment() );
		}

		for ( DbEnvironment environment : environments )
			EntityInstanceTier.connectBaseInstance( environment, baseInstance, true );
	}

}
