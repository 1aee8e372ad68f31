/*
 * Records a dependency between two database instances and removes it again. The subclass supplies
 * the major instance (the dependency) and the minor instance (the component). Install builds a
 * DbInstanceDependency from the pair and adds or updates it. Uninstall builds a new one from the
 * pair and deletes it, so the record to remove is identified only by the instances the getters
 * return at that time. The priority depends on the component installation's mode, so uninstalls
 * run in their own earlier slot.
 */
package com.sydalia.infra.setup.core.installers.predefined;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class InstallerInstanceDependency extends InstallerComponent {

	/**
	 * One unit of progress, used as both the install and uninstall estimate and reported after
	 * each of those actions.
	 */
	private static final int TIME_FOR_INSTANCE_DEPENDENCY = 1;

	/***********************************************************************************************
	 * Get the major instance (the dependency)
	 **********************************************************************************************/
	protected abstract DbInstance getMajorDbInstance(SetupProcess setupProcess) 
								throws PssInternalException;
	
	/***********************************************************************************************
	 * Get the minor instance (the component)
	 **********************************************************************************************/
	protected abstract DbInstance getMinorDbInstance(SetupProcess setupProcess)
									throws PssInternalException;
	
	/***********************************************************************************************
	 * C'tor
	 **********************************************************************************************/
	public InstallerInstanceDependency(SetupProcess setupProcess,
									   ComponentInstallation componentInstallation) throws PssInternalException {
		super(setupProcess, componentInstallation);
	}
	
	@Override
	protected void doInstall() throws PssInternalException {
		// connect the two dbInstance
		DbInstance majorDbInstance = getMajorDbInstance(getSetupProcess());
		DbInstance minorDbInstance = getMinorDbInstance(getSetupProcess());
		// Both getters are called with the current setup process, and their results are paired
		// here as major then minor.
		DbInstanceDependency dbInstanceDependency = new 
					DbInstanceDependency(majorDbInstance, minorDbInstance, true);
		dbInstanceDependency.addOrUpdate();
		getSetupProcess().progressReportCompleted(TIME_FOR_INSTANCE_DEPENDENCY, "commit of instance.");
	}
	
	@Override
	protected void doUninstall() throws PssInternalException {
		// disconnect the two dbInstance
		DbInstance majorDbInstance = getMajorDbInstance(getSetupProcess());
		DbInstance minorDbInstance = getMinorDbInstance(getSetupProcess());
		DbInstanceDependency dbInstanceDependency = new 
					DbInstanceDependency(majorDbInstance, minorDbInstance, false);
		// No load happens first: a new object built from the same two instances is what gets
		// deleted.
		dbInstanceDependency.delete();
		getSetupProcess().progressReportCompleted(TIME_FOR_INSTANCE_DEPENDENCY, "commit of instance.");
	}
	
	@Override
	protected void doEdit() throws PssInternalException {
	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException {
		// An uninstall mode must drop the dependency under COMMIT_UNINSTALL_FIRST; every other
		// mode uses the connection slot.
		if (getComponentInstallation().getMode() instanceof SetupModeUninstall)
			return InstallerPriority.COMMIT_UNINSTALL_FIRST;
		return InstallerPriority.COMMIT_INSTALL_CONNECTION;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		// Edit does nothing, so it adds no time to the estimate.
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return TIME_FOR_INSTANCE_DEPENDENCY;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return TIME_FOR_INSTANCE_DEPENDENCY;
	}	
}
