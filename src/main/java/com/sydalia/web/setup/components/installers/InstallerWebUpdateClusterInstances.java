/*
 * After commit, carries a few options from the instance being edited over to every other instance
 * in its cluster, by building and running a separate edit setup process for each sibling.
 * isRequired gates both the work and the time estimate: the instance must be a cluster member, the
 * edit must not be an advanced edit, and no server operation mode may be active. Each sibling
 * process is marked as an advanced edit, so if this installer runs inside that process, isRequired
 * returns false and the propagation does not cascade. Install and uninstall do nothing.
 */
package com.sydalia.web.setup.components.installers;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgressSubComponent;

public class InstallerWebUpdateClusterInstances extends InstallerProcessOnce
{
	/**
	 * Serves both as the progress weight of each sibling edit and as its time estimate, so three
	 * siblings give an edit estimate of 240.
	 */
	private static final int INSTANCE_PROGRESS = 80;

	public InstallerWebUpdateClusterInstances(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
		if (isRequired() == false)
			return;

		for (DbInstance dbInstance : getRelatedInstances())
			editInstance(dbInstance);
	}

	private void editInstance(DbInstance p_dbInstance) throws PssInternalException
	{
		int userId = getParameters().getParameterValueAsInteger("login-user-id", true);
		
		// The sibling's parameters are loaded in full, passwords included, before the selected
		// options are overwritten. The edit can then run with the sibling's own complete settings.
		SetupProcess process = SetupProcessTier.produce(p_dbInstance, userId, FactorySetupMode.EDIT);
		process.loadParameters(LoadPasswords.FULL, true);
		
		Parameters parameters = process.getParameters();
		updateParameters(parameters);
		
		// Each sibling edit reports through its own progress sub-component, weighted to match the
		// estimate from getTimeEstimationEdit.
		GuiApiProgressSubComponent sub = new GuiApiProgressSubComponent(getSetupProcess().getGuiApi(), INSTANCE_PROGRESS, "instance edit");
		SetupProcess.produceAndRun(parameters, sub, userId, false);
	}
	
	private void updateParameters(Parameters p_parameters) throws PssInternalException
	{
		// Marking the sibling edit as advanced is what stops it from propagating again to the rest
		// of the cluster.
		p_parameters.setParameter("is-advanced-edit", true);
		
		// copy these options from the current process onto the other instance
		updateParameter(p_parameters, "install-dynamic-instrumentation");
		updateParameter(p_parameters, "install-filters");
		updateParameter(p_parameters, "install-network");
	}

	private void updateParameter(Parameters p_parameters, String p_name) throws PssInternalException
	{
		// The option is read from the current process and set onto the sibling's parameters. Only
		// the three names listed above are carried over.
		Parameter parameter = getSetupProcess().getParameters().getParameter(p_name, true);
		p_parameters.setParameter(parameter);
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException
	{
		return InstallerPriority.POST_COMMIT_INSTALL_NORMAL;
	}
	
	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return 0;
	}
	
	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 0;
	}
	
	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		if (isRequired())
		{
			DbInstances dbInstances = getRelatedInstances();
			return dbInstances.size() * INSTANCE_PROGRESS;
		}
		
		return 0;
	}

	private DbInstances getRelatedInstances() throws PssInternalException
	{
		SetupProcessTier process = (SetupProcessTier) getSetupProcess();
		DbInstance dbInstance = process.getDbInstance();
		
		// The current instance is removed from the cluster's instance list, so the result holds
		// only its siblings. A two-instance cluster yields one.
		DbInstances instances = dbInstance.getCluster().getInstances(false);
		instances.remove(dbInstance);
		
		return instances;
	}

	private boolean isRequired() throws PssInternalException
	{
		if (getParameters().getParameterValueAsBoolean("is-cluster", true) == false)
			return false;

		if (getParameters().getParameterValueAsBooleanWithDefault("is-advanced-edit", false))
			return false;

		// Any operation mode other than NONE skips propagation.
		if (ServerOperationMode.produce(getParameters()).equals(ServerOperationMode.NONE) == false)
			return false;

		return true;
	}
}
