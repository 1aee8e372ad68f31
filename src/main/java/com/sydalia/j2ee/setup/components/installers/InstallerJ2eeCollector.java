/*
 * Installs and uninstalls the J2EE collector on its component server by running scripts with input
 * built line by line. Install runs the collector install script and then the action-items script;
 * uninstall runs the collector uninstall script and then the action-items uninstall script. Both
 * install inputs share the same leading lines (home folder, instance name, vendor, version,
 * JAVA_HOME, low instrumentation) and the cluster lines from addClusterStdin. Edit does nothing.
 */
package com.sydalia.j2ee.setup.components.installers;

import com.sydalia.infra.cluster.core.install.SetupProcessTierWithCluster;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class InstallerJ2eeCollector extends InstallerComponent
{

	public InstallerJ2eeCollector(SetupProcess setupProcess, ComponentInstallation componentInstallation)
			throws PssInternalException
	{
		super(setupProcess, componentInstallation);
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		// The collector is installed before its action items, and doUninstall keeps the same
		// order: the collector uninstall script first, then the action-items one.
		installOnCollector();
		installActionItems();
	}

	private void installActionItems() throws PssInternalException
	{
		SetupProcessTier setupProcessTier = (SetupProcessTier) getSetupProcess();

		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);

		scriptInput.addLine("install_home", getComponentInstallation().getServer().getInstallationFolder());
		scriptInput.addLine("jvm_id", setupProcessTier.getInstanceName());
		scriptInput.addLine("app_server_vendor", setupProcessTier.getParameters().getParameterValue("j2ee-type", true));
		scriptInput.addLine("app_server_version", setupProcessTier.getParameters().getParameterValue("j2ee-version", true));
		addScriptInputLines(setupProcessTier, scriptInput);
		scriptInput.addLine("instrumentation_level", "Low");
		scriptInput.addLine("is_action_upgrade", "0");
		addClusterStdin(scriptInput);
		scriptInput.addLine("started_by_node",
				setupProcessTier.getParameters().getParameterValue("j2ee-weblogic-started-by-node-manager", true));

		// Both server names are always sent, whichever vendor was chosen, and a missing or empty
		// one is sent as "<>".
		addStdinNotEmpty(scriptInput, "j2ee-weblogic-server");
		addStdinNotEmpty(scriptInput, "j2ee-websphere-server");

		runScriptOnComponentServer("je-action-items", scriptInput, true, true);
	}

	/**
	 * When the value is null or empty, the line carries the placeholder "<>" instead, so each name
	 * always gets a line; for example, an unset j2ee-websphere-server is sent as "<>".
	 */
	private void addStdinNotEmpty(ScriptInput scriptInput, String parameterName) throws PssInternalException
	{
		String value = getParameters().getParameterValue(parameterName, false);
		if (new EnhancedString(value).isEmptyOrNull())
		{
			value = "<>";
		}
		scriptInput.addLine(parameterName, value);
	}

	/**
	 * Adds the cluster lines used by the install inputs and by the action-items uninstall. These
	 * are whether this is the first J2EE instance of its cluster, is-cluster and cluster-name
	 * copied straight from the setup process, and cluster-join, which is false when the parameter
	 * is absent.
	 */
	private void addClusterStdin(ScriptInput scriptInput) throws PssInternalException
	{
		scriptInput.addLine("is_first_cluster_instance", isFirstClusterInstance());
		scriptInput.addLineDirect("is-cluster", getSetupProcess());
		scriptInput.addLineDirect("cluster-name", getSetupProcess());
		boolean isJoin = getParameters().getParameterValueAsBooleanWithDefault("cluster-join", false);
		scriptInput.addLine("cluster-join", isJoin);
	}

	/**
	 * Passes the J2EE technology to SetupProcessTierWithCluster, so the answer concerns the first
	 * J2EE instance in the cluster.
	 */
	private boolean isFirstClusterInstance() throws PssInternalException
	{
		return SetupProcessTierWithCluster.isFirstClusterInstance(getParameters(), RegisteredProductJ2ee.TECHNOLOGY_J2EE);
	}

	private void installOnCollector() throws PssInternalException
	{
		SetupProcessTier setupProcessTier = (SetupProcessTier) getSetupProcess();

		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);

		scriptInput.addLine("install_home", getComponentInstallation().getServer().getInstallationFolder());
		scriptInput.addLine("jvm_id", setupProcessTier.getInstanceName());
		scriptInput.addLine("app_server_vendor", setupProcessTier.getParameters().getParameterValue("j2ee-type", true));
		scriptInput.addLine("app_server_version", setupProcessTier.getParameters().getParameterValue("j2ee-version", true));
		addScriptInputLines(setupProcessTier, scriptInput);
		scriptInput.addLine("instrumentation_level", "Low");

		// The WebLogic and WebSphere admin host, port and credential lines are sent blank for the
		// collector install.
		scriptInput.addLine("wls_admin_host", "");
		scriptInput.addLine("wls_username", "");
		scriptInput.addLine("wls_password", "");
		scriptInput.addLine("wls_port", "");

		scriptInput.addLine("was_admin_host", "");
		scriptInput.addLine("was_admin_port", "");
		scriptInput.addLine("was_username", "");
		scriptInput.addLine("was_password", "");

		addClusterStdin(scriptInput);

		scriptInput.addLine("type", "JECOL");
		runScriptOnComponentServer("je-install-collector", scriptInput, true, false);
	}

	/**
	 * Adds only JAVA_HOME, taken from j2ee-java-home; both install inputs call this right after
	 * app_server_version.
	 */
	private void addScriptInputLines(SetupProcessTier setupProcessTier, ScriptInput scriptInput) throws PssInternalException
	{
		scriptInput.addLine("JAVA_HOME", setupProcessTier.getParameters().getParameterValue("j2ee-java-home", true));
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		uninstall();
		uninstallActionItems();
	}

	private void uninstallActionItems() throws PssInternalException
	{
		SetupProcessTier setupProcessTier = (SetupProcessTier) getSetupProcess();

		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);

		// The action-items uninstall identifies the collector by its installation type code and
		// the stored instance name, then adds the cluster uninstall lines and the cluster lines.
		scriptInput.addLine("installation_type", RegisteredProductJ2ee.INSTALLATION_COLLECTOR.getCode());
		scriptInput.addLine("instance_id", setupProcessTier.getDbInstance().getName());
		new SetupProcessTierWithCluster(getSetupProcess()).addUninstallScriptInput(scriptInput);
		addClusterStdin(scriptInput);

		runScriptOnComponentServer("je-jecol-uninstall-action-items", scriptInput, true, true);
	}

	private void uninstall() throws PssInternalException
	{
		SetupProcessTier setupProcessTier = (SetupProcessTier) getSetupProcess();

		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);

		// Unlike the action-items uninstall, this input names the server and carries no cluster
		// lines.
		scriptInput.addLine("server", getComponentInstallation().getServer().getName());
		scriptInput.addLine("installation_type", RegisteredProductJ2ee.INSTALLATION_COLLECTOR.getCode());
		scriptInput.addLine("instance_id", setupProcessTier.getDbInstance().getName());
		runScriptOnComponentServer("je-jecol-uninstall", scriptInput, true, false);
	}

	@Override
	protected InstallerPriority getPriority()
	{
		return InstallerPriority.INSTALL_NORMAL;
	}

	/**
	 * Edit does no work, so its estimate is 0; install is estimated at 15 and uninstall at 20, in
	 * whatever unit the base class uses.
	 */
	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return 15;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 20;
	}
}
