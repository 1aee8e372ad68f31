/*
 * Handles an "other"-tier component whose work depends on the other-monitor-method parameter, read
 * the same case-insensitive way in install, uninstall and time estimation. In remote mode, install
 * resolves the network details of the instance's database server and stores them as setup
 * parameters keyed by that server's name. The details come either from the is-tcp-resolve script
 * results or from fixed defaults. In local mode install does nothing, and uninstall runs its two
 * scripts only in local mode. Install, uninstall and the install estimate all cast the setup
 * process to SetupProcessTierOther, so they require that process type.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.ScriptInstallation;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.insight.setup.components.installers.InsightInstallerUtilities;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOther;
import com.sydalia.insight.setup.components.types.OtherMonitorMethodEnum;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInsightOther extends InstallerComponent
{
	public InstallerInsightOther(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(setupProcess, componentInstallation);
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
		// Edit repeats the remote resolution, which sets the device and IP parameters again.
		doInstall();
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		SetupProcessTierOther process = ((SetupProcessTierOther)this.getSetupProcess());
		DbServer dbServer = process.getInstanceDbServer();
		String monitorMethod = process.getParameters().getParameterValue("other-monitor-method", true);
		// The parameter is compared case-insensitively with the enum's string form, so any other
		// value, the local method included, skips install entirely.
		if (monitorMethod.equalsIgnoreCase(OtherMonitorMethodEnum.MONITOR_METHOD_REMOTE.toString()))
		{
			ScriptInput input = new ScriptInput();
			input.setAutoInput(false);
			input.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
			// The database server's full name goes in with a leading slash as the second line.
			input.addLineWithoutValue("/" + dbServer.getFullName());
			ScriptInstallation script = runScriptOnComponentServer("is-tcp-resolve", input, true, true);
			ComplexParameter ips;
			// When the script reports it must run, its results need at least one entry; otherwise
			// the fixed defaults below are used.
			if (script.isRunScriptRequired())
			{
				if (script.getScriptResults().size() == 0)
				{
					throw new InfraException(null, "missing detected data in script is-tcp-resolve result");
				}
				// The first result is taken as the detected kernel device, while the whole result
				// list becomes the ip entries of the complex parameter under
				// products/insight/hosts/<name>/ips.
				ScriptResultDetect detect = (ScriptResultDetect)script.getScriptResults().getFirst();
				// For a database server named "db1" this sets
				// "detected-network-kernel-device_db1".
				this.getSetupProcess().getParameters().setParameter("detected-network-kernel-device_" + dbServer.getName(), detect.getDetectedValue());
				ips = new ComplexParameter("detected-network-ips_" + dbServer.getName(), script.getScriptResults(), "products/insight/hosts/" + dbServer.getName() + "/ips", "ip", null);
			}
			else
			{
				this.getSetupProcess().getParameters().setParameter("detected-network-kernel-device_" + dbServer.getName(), "/dev/tcp");
				ips = new ComplexParameter("detected-network-ips_" + dbServer.getName(), "ip", "127.0.0.1");
			}
			// Both branches reach this line, so remote mode always leaves an ips parameter for the
			// server.
			this.getSetupProcess().getParameters().setParameter(ips);
		}
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		SetupProcessTierOther process = ((SetupProcessTierOther)this.getSetupProcess());
		DbServer dbServer = process.getInstanceDbServer();
		ScriptInput input = new ScriptInput();
		input.setAutoInput(false);
		input.addLineWithoutValue(dbServer.getInstallationFolder());
		new InsightInstallerUtilities().addAmountOfAgents(input, getComponentInstallation());
		String monitorMethod = process.getParameters().getParameterValue("other-monitor-method", true);
		// Only local mode runs the uninstall scripts, and both share the same input holding the
		// database server's folder and the agent counts.
		if (monitorMethod.equalsIgnoreCase(OtherMonitorMethodEnum.MONITOR_METHOD_LOCAL.toString()))
		{
			runScriptOnComponentServer("is-other-uninstall", input, true, false);
			runScriptOnComponentServer("is-other-uninstall-action-items", input, true, true);
		}
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return getTimeEstimationInstall();
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		SetupProcessTierOther process = ((SetupProcessTierOther)this.getSetupProcess());
		String monitorMethod = process.getParameters().getParameterValue("other-monitor-method", true);
		// Remote mode is estimated at 5 and any other mode at 0, matching that only remote install
		// does any work.
		if (monitorMethod.equalsIgnoreCase(OtherMonitorMethodEnum.MONITOR_METHOD_REMOTE.toString()))
		{
			return 5;
		}
		return 0;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 10;
	}

	@Override
	protected InstallerPriority getPriority()
	{
		return InstallerPriority.INSTALL_NORMAL;
	}
}
