/*
 * Installer for a J2EE instance that adds cluster and shared-configuration handling to the
 * InstallerInstance flow. Install and edit run the base step and then rebuild the instance's
 * shared-configuration link. On install, a cluster record is added and attached to the entity, and
 * removal drops the cluster before the base removal runs. Adding the instance record also adds an
 * OA recommendation.
 */
package com.sydalia.j2ee.setup.components.installers;

import com.sydalia.infra.cluster.core.install.SetupProcessTierWithCluster;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependencies;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.recommend.RecommendOa;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceJ2ee extends InstallerInstance
{

	public InstallerInstanceJ2ee(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	/**
	 * The three registry hooks are empty, so this instance type writes, edits and removes no
	 * registry entries at these steps.
	 */
	@Override
	protected void registryAdd() throws PssInternalException
	{
	}

	@Override
	protected void registryEdit() throws PssInternalException
	{
	}

	@Override
	protected void registryRemove() throws PssInternalException
	{
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		super.doInstall();
		handleSharedConfiguration();
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
		super.doEdit();
		handleSharedConfiguration();
	}

	private void handleSharedConfiguration() throws PssInternalException
	{
		// Requires a SetupProcessTier; any other process type fails here with a
		// ClassCastException.
		SetupProcessTier setupProcessTier = (SetupProcessTier) getSetupProcess();

		DbInstance dbInstance = setupProcessTier.getDbInstance();
		// The old link is dropped first, so that turning shared configuration off, or pointing it
		// at another instance, leaves no stale dependency.
		removeDependency(dbInstance);
		// Off by default: when the parameter is absent or false, the instance is left with no
		// major.
		if (!getParameters().getParameterValueAsBooleanWithDefault("j2ee-use-shared-configuration", false))
		{
			return;
		}

		int idProxy = getParameters().getParameterValueAsInteger("j2ee-shared-configuration-instance-id", true);
		DbInstance majorinstance = DbInstance.loadByProxyAndTranslatedId(setupProcessTier.getProxy(), idProxy, true);

		// the shared configuration instance becomes the major of this instance
		DbInstanceDependency dbInstanceDependency = new DbInstanceDependency(majorinstance, dbInstance, false);
		dbInstanceDependency.addOrUpdate();
	}

	private void removeDependency(DbInstance dbInstance) throws PssInternalException
	{
		DbInstanceDependencies dbInstanceDependencies = DbInstanceDependencies.loadByMinorInstance(dbInstance)
				.filterByMajorTechnology(dbInstance.getTechnologyCode());
		// Only the first matching dependency is deleted: the one whose minor is this instance and
		// whose major has the same technology.
		if (dbInstanceDependencies.size() > 0)
		{
			dbInstanceDependencies.getFirst().delete();
		}
	}

	@Override
	protected EntityInstance getEntityInstance() throws PssInternalException
	{
		EntityInstance instance = super.getEntityInstance();
		// A cluster record is created only in INSTALL mode; in other modes the entity keeps
		// whatever the base method returned.
		if (getSetupProcess().getMode().equals(FactorySetupMode.INSTALL))
		{
			SetupProcessTierWithCluster setupProcessTier = new SetupProcessTierWithCluster(getSetupProcess());
			DbCluster dbCluster = setupProcessTier.dbAddCluster();
			instance.setCluster(dbCluster);
		}
		return instance;
	}

	@Override
	protected String getInstanceVendor() throws PssInternalException
	{
		return getSetupProcess().getParameters().getParameterValue("j2ee-type", true);
	}

	@Override
	protected void dbRemove() throws PssInternalException
	{
		// The cluster is removed before the base removal runs.
		new SetupProcessTierWithCluster(getSetupProcess()).dbRemoveCluster();
		super.dbRemove();
	}

	@Override
	protected DbInstance dbAdd() throws PssInternalException
	{
		DbInstance instance = super.dbAdd();
		new RecommendOa(getSetupProcess()).add();
		return instance;
	}
}
