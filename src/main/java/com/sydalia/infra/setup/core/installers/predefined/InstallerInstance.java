/*
 * Abstract installer that records a tier instance in the database and in a registry, once per
 * setup. Subclasses supply the registry add, remove and edit steps, and may override the SLA
 * threshold, vendor, application code and app tier name used by getEntityInstance. Install adds
 * the registry entry, then the database entry and the recommendations. Uninstall only marks the
 * instance unmonitored, while delete removes both the registry and the database entries. Rollback
 * removes the database instance only if this object added it.
 */
package com.sydalia.infra.setup.core.installers.predefined;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.entries.tier.EntryTierRecoveredInstanceIdValidate;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.recommend.RecommendOs;
import com.sydalia.infra.setup.core.recommend.RecommendVc;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class InstallerInstance extends InstallerProcessOnce
{
	private static final int TIME_FOR_INSTANCE = 3;
	/**
	 * Set only by dbAdd, so rollback has nothing to undo unless that step ran on this object.
	 */
	private DbInstance m_instance_for_rollback = null;

	protected abstract void registryAdd() throws PssInternalException;

	protected abstract void registryRemove() throws PssInternalException;

	protected abstract void registryEdit() throws PssInternalException;

	protected Integer getAvailabilitySlaThreshold() throws PssInternalException
	{
		// The default threshold of 98 is applied to every instance built here, unless a subclass
		// returns another value or null.
		return 98;
	}

	protected String getInstanceVendor() throws PssInternalException
	{
		// Null leaves the vendor unset on the entity, and the same holds for the application code.
		return null;
	}

	protected String getApplicationCode() throws PssInternalException
	{
		return null;
	}

	protected String getApptierName() throws PssInternalException
	{
		// ignore the error, as it might happen that there is no such parameter
		// defined
		return getSetupProcess().getParameters().getParameterValue( "apptier-name", true );
	}

	public InstallerInstance( SetupProcess a_setup_process ) throws PssInternalException
	{
		super( a_setup_process );
	}

	protected DbInstance dbAdd() throws PssInternalException
	{
		EntityInstance entity_instance = getEntityInstance();
		m_instance_for_rollback = entity_instance.add();
		return m_instance_for_rollback;
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		// The registry entry is added before the database row. If dbAdd fails, rollbackWorker
		// finds no recorded instance to remove.
		registryAdd();
		dbAdd();
		new RecommendOs( getSetupProcess() ).add();
		new RecommendVc( getSetupProcess() ).add();
		getSetupProcess().progressReportCompleted( TIME_FOR_INSTANCE, "commit of instance install" );
	}

	protected void dbRemove() throws PssInternalException
	{
		EntityInstance entity_instance = getEntityInstance();
		entity_instance.remove( false );
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		SetupProcessTier setup_process = (SetupProcessTier)getSetupProcess();
		DbInstance instance = setup_process.getDbInstance();

		// Uninstall keeps the database record and only turns off monitoring; removing the record
		// is left to doDelete.
		instance.setMonitored( false );
		instance.update();
	}

	@Override
	protected void doDelete() throws PssInternalException
	{
		registryRemove();
		dbRemove();
		getSetupProcess().progressReportCompleted( TIME_FOR_INSTANCE, "commit of instance uninstall" );
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
		registryEdit();
	}

	/**
	 * this function defines the priority of this installer, with a separate
	 * priority for uninstallation
	 */
	@Override
	protected InstallerPriority getPriority() throws PssInternalException
	{
		// Uninstall mode and all other modes get separate commit priorities.
		if ( getSetupProcess().getMode() instanceof SetupModeUninstall ) { return InstallerPriority.COMMIT_UNINSTALL_INSTANCE; }

		return InstallerPriority.COMMIT_INSTALL_INSTANCE;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return TIME_FOR_INSTANCE;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return TIME_FOR_INSTANCE;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return TIME_FOR_INSTANCE;
	}

	protected EntityInstance getEntityInstance() throws PssInternalException
	{
		SetupProcessTier setup_process = (SetupProcessTier)getSetupProcess();

		String environment_name = setup_process.getParameters().getParameterValue( "environment-name", true );
		String apptier_name = getApptierName();

		EntityInstance instance = new EntityInstance( setup_process.getInstanceName(), setup_process.getInstanceTechnology(), setup_process.getInstanceDbServer(), environment_name, apptier_name );
		instance.setAllocatedInstanceId( setup_process.getAllocatedInstanceId( false ) );

		// A recovered id is applied only when the parameters yield one; otherwise none is set.
		Integer recovered_instance_id = EntryTierRecoveredInstanceIdValidate.getRecoveredInstanceId( getParameters() );
		if ( recovered_instance_id != null ) instance.setRecoveredInstanceId( recovered_instance_id );

		// Each optional getter is called twice, so overrides should return the same value on both
		// calls.
		if ( getAvailabilitySlaThreshold() != null ) instance.setAvailabilitySlaThreshold( getAvailabilitySlaThreshold() );

		if ( getInstanceVendor() != null ) instance.setInstanceVendor( getInstanceVendor() );

		if ( getApplicationCode() != null ) instance.setApplicationCode( getApplicationCode() );

		return instance;
	}

	@Override
	protected void rollbackWorker() throws PssInternalException
	{
		if ( m_instance_for_rollback == null ) return;

		// The description is read before removal so it can be used in the trace message
		// afterwards.
		String description = m_instance_for_rollback.getDescription().getText();
		new EntityInstance( m_instance_for_rollback ).remove( false );
		SetupLogger.trace( "instance " + description + " rolledback" );
	}

}
