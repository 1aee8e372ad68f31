/*
 * Installs and uninstalls a Db2 collector instance by running scripts on the component's server,
 * plus an optional PW schema script run on the server where the PW focal component is installed.
 * The time-estimation overrides also decide the schema work. getTimeEstimationInstall clears
 * m_runInstallSchema when the cluster already has instances, and getTimeEstimationUninstall sets
 * m_runUninstallSchema when one instance is left. If they are not called first, install always
 * runs the schema script and uninstall never does. A registry flag for manual schema setup
 * suppresses the schema scripts and is also passed to the instance scripts.
 */
package com.sydalia.db2.setup.components.installers;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.db2.setup.components.processes.SetupProcessTierDb2;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.ScriptInstallation;
import com.sydalia.infra.setup.core.server.Server;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.pw.setup.components.utils.SchemaInstallScript;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerDb2Collector extends InstallerComponent
{
	/**
	 * Set only by getTimeEstimationUninstall; while false, doUninstall leaves the schema in place.
	 */
	private boolean						m_runUninstallSchema	= false;
	/**
	 * Defaults to installing the schema; getTimeEstimationInstall turns it off when the cluster
	 * already holds instances.
	 */
	private boolean						m_runInstallSchema		= true;
	/**
	 * Read once from the registry in the constructor; when true, no schema script runs and the
	 * instance scripts receive the flag.
	 */
	private boolean						m_manualSchema;

	/**
	 * Script-input key for the manual-schema flag, shared with InstallerDb2CollectorActionItems.
	 */
	public final static String	PARAMETER_DB2_MANUAL_SCHEMA_INSTALL	= "manual-schema-install";

	public InstallerDb2Collector(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(setupProcess, componentInstallation);

		m_manualSchema = RegistryWrapper.getValueBoolean("/registry/products/infrastructure/setup/manual-schema-settings/manual-db2", getSetupProcess());
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		// Worked example: with the SAP inter point requested and no existing tablespace, the
		// estimate is 15+5+5=25; an existing instance in the cluster then brings it to 15.
		int timeEstimation = 15;

		DbProxy dbProxy = getSetupProcess().getProxy();
		// Cluster names join the name and physical id with a dash, e.g. 'prod' and '2' give
		// 'prod-2'.
		String clusterName = getParameters().getParameterValue("db2-cluster-name", true) + "-" + getParameters().getParameterValue("db2-cluster-phys-id", true);
		// When no cluster is found the result is null, and the schema install stays on.
		DbCluster cluster = DbCluster.loadByProxyTechnologyAndName(dbProxy, RegisteredProductDb2.TECHNOLOGY_DB2, clusterName, false);

		if (getParameters().getParameterValueAsBoolean("install-sap-inter-point", true))
			timeEstimation += 5;

		if (!getParameters().getParameterValueAsBoolean("db2-tablespace-exists", true))
			timeEstimation += 5;

		// an existing instance in the cluster means the schema is already installed
		if (cluster != null)
		{
			DbInstances dbInstances = DbInstances.loadByCluster(cluster, false);
			if (dbInstances.size() != 0)
			{
				m_runInstallSchema = false;
				timeEstimation -= 10;
			}
		}

		return timeEstimation;

	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		// The cast requires the Db2 tier process; any other process type throws ClassCastException
		// here.
		DbCluster cluster = ((SetupProcessTierDb2) getSetupProcess()).getDbInstance().getCluster();
		DbInstances dbInstances = DbInstances.loadByCluster(cluster, false);

		int timeEstimation = 10;

		// Only the last instance takes the schema down with it. Exactly one instance gives 15 and
		// marks the schema for removal; zero or several give 10 and keep the schema.
		if (dbInstances.size() == 1)
		{
			m_runUninstallSchema = true;
			timeEstimation += 5;
		}

		return timeEstimation;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return 0;
	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException
	{
		return InstallerPriority.INSTALL_ABOVE_NORMAL;
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		// getScriptInput casts to SetupProcessTier, so a non-tier process fails at this line.
		ScriptInput input = getScriptInput((SetupProcessTier) getSetupProcess());
		SetupProcessTier setupProcess = (SetupProcessTier) getSetupProcess();
		addDb2ParameterLine(setupProcess, input, "db2-cluster-type");
		input.addLine(PARAMETER_DB2_MANUAL_SCHEMA_INSTALL, m_manualSchema);

		// Schema work is skipped when the cluster already had instances or when the schema is set
		// up manually.
		if (m_runInstallSchema && !m_manualSchema)
		{
			// A missing tablespace is created first with product UDTBS, then the UDTUN schema is
			// installed, in that order.
			if (!getParameters().getParameterValueAsBoolean("db2-tablespace-exists", true))
				runPwSchemaScript("pw-install-schema", "UDTBS");
			runPwSchemaScript("pw-install-schema");
		}

		// Runs after the schema scripts, so the schema is in place before the instance is set up.
		runScriptOnComponentServer("ud-instance-install", input, false, false);

	}

	/**
	 * Builds the input shared by the Db2 installers: the collector machine, instance, database,
	 * user, password (as a password line), port and partition. It also adds the full name of the
	 * server found through the collector machine parameter.
	 */
	public static ScriptInput getScriptInput(SetupProcessTier process) throws PssInternalException
	{
		ScriptInput input = new ScriptInput();

		addDb2ParameterLine(process, input, "collector-server-machine-name");
		addDb2ParameterLine(process, input, "db2-instance");
		addDb2ParameterLine(process, input, "db2-database");
		addDb2ParameterLine(process, input, "db2-user");
		addDb2ParameterLine(process, input, "db2-encrypted-password", true);
		addDb2ParameterLine(process, input, "db2-port");
		addDb2ParameterLine(process, input, "db2-partition");
		Server server = process.getServers().getServerByParameter("collector-server-machine-name", true);
		input.addLine("server-full-name", server.getFullName());

		return input;
	}

	/**
	 * Runs the schema script without any directory-name change.
	 */
	private void runPwSchemaScript(String messageCode, String product) throws PssInternalException
	{
		runPwSchemaScript(messageCode, product, getSetupProcess(), null, null);
	}

	/**
	 * Fills the PW schema script input from Db2 parameters and from the collector server's full
	 * name and OS flavor. SchemaInstallScript then adjusts the input for the old and new directory
	 * names. The script runs on the installed PW focal server, not on the collector server.
	 */
	public static void runPwSchemaScript(String messageCode, String product, SetupProcess setupProcess, String oldDirectoryName, String newDirectoryName) throws PssInternalException
	{
		Parameters parameters = setupProcess.getParameters();
		DbProxy dbProxy = setupProcess.getProxy();
		DbServer instanceServer = DbServer.loadByProxyAndName(dbProxy, parameters.getParameterValue("collector-server-machine-name", true), false, true);

		ScriptInput input = new ScriptInput();
		input.setAutoInput(false);
		input.addLine("product", product);
		input.addLine("dbms", "udb");
		input.addLine("userid", parameters.getParameterValue("db2-user", true));
		// The encrypted password goes through addPasswordLine, unlike the plain parameter lines.
		input.addPasswordLine("password", parameters.getParameterValue("db2-encrypted-password", true));
		input.addLine("host", instanceServer.getFullName());
		input.addLine("port", parameters.getParameterValue("db2-port", true));
		input.addLine("sid", parameters.getParameterValue("db2-database", true));
		input.addLine("instanceName", parameters.getParameterValue("db2-instance", true));
		input.addLine("partition", parameters.getParameterValue("db2-partition", true));
		input.addLine("tablespace-container", parameters.getParameterValue("db2-tablespace-container", true));
		input.addLine("explain-tablespace", parameters.getParameterValue("db2-tablespace", true));
		input.addLine("os_flavor", instanceServer.getOsFlavor());
		input.addLine("managed_by", "SYSTEM");
		
		SchemaInstallScript.updateScriptInput(input, oldDirectoryName, newDirectoryName);

		DbServer server = RegisteredProductPw.TYPE_FOCAL.getInstalledDbServer(setupProcess.getProxy());
		ScriptInstallation script = new ScriptInstallation(setupProcess, messageCode, input, server);
		script.invoke();
	}

	/**
	 * Uses the default product UDTUN, which covers the schema itself.
	 */
	private void runPwSchemaScript(String messageCode) throws PssInternalException
	{
		runPwSchemaScript(messageCode, "UDTUN");
	}

	private static void addDb2ParameterLine(SetupProcessTier process, ScriptInput input, String parameterName) throws PssInternalException
	{
		addDb2ParameterLine(process, input, parameterName, false);
	}

	/**
	 * isPassowrd selects addPasswordLine instead of addLine; the value is always read from the
	 * process parameters under the same name.
	 */
	private static void addDb2ParameterLine(SetupProcessTier process, ScriptInput input, String parameterName, boolean isPassowrd) throws PssInternalException
	{
		Parameters parameters = process.getParameters();
		if (isPassowrd)
		{
			input.addPasswordLine(parameterName, parameters.getParameterValue(parameterName, true));
		}
		else
		{
			input.addLine(parameterName, parameters.getParameterValue(parameterName, true));
		}
	}

	/**
	 * Edit does nothing, which matches its zero time estimate.
	 */
	@Override
	protected void doEdit() throws PssInternalException
	{
	}

	/**
	 * Order matters: the instance is removed first, then the schema if this was the last instance,
	 * then the post-uninstall actions script runs.
	 */
	@Override
	protected void doUninstall() throws PssInternalException
	{
		ScriptInput input = getScriptInput((SetupProcessTier) getSetupProcess());
		input.addLine(PARAMETER_DB2_MANUAL_SCHEMA_INSTALL, m_manualSchema);

		runScriptOnComponentServer("ud-instance-uninstall", input, false, false);

		if (m_runUninstallSchema && !m_manualSchema)
			runPwSchemaScript("pw-uninstall-schema");

		runScriptOnComponentServer("ud-instance-uninstall-actions", input, false, false);
	}
}
