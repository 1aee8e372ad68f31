/*
 * Manages the Insight network (TCP) component on a server. Install and edit both run a detection
 * script first and store what it finds as setup parameters suffixed with the server name. Install
 * then runs the verify, install and action-items scripts only when no TYPE_NETWORK installation
 * exists on the server yet. Uninstall runs its scripts only when the server's installation has a
 * single instance left, so the scripts are shared per server while instances come and go.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.ScriptInstallation;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.installers.InsightInstallerUtilities;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ListIterator;

public class InstallerInsightNetwork extends InstallerComponent {

	public InstallerInsightNetwork(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
		super(setupProcess, componentInstallation);
	}

	@Override
	protected void doEdit() throws PssInternalException {
		// Edit only refreshes the detected settings; no install scripts run.
		detectNetworkSettings();
	}

	@Override
	protected void doInstall() throws PssInternalException {
		// Detection runs before the first-on-server check, so parameters are refreshed even when
		// the install scripts are skipped.
		detectNetworkSettings();
		if (!isFirstOnServer())
			return;
		installScripts();
	}

	/**
	 * Looks up an existing TYPE_NETWORK installation on this server with both flags false; null
	 * means none exists yet, so this instance is the first.
	 */
	private boolean isFirstOnServer()
			throws PssInternalException {
		DbServer dbServer = getComponentInstallation().getServer();
		DbInstallation dbInstallation = RegisteredProductInsight.TYPE_NETWORK.getDbInstallation(dbServer, false, false);
		if (dbInstallation == null)
			return true;
		return false;
	}

	/**
	 * Looks up with both flags true and counts its instances; a count of exactly one means the
	 * instance being removed is the last.
	 */
	private boolean isLastOnServer()
			throws PssInternalException {
		DbServer dbServer = getComponentInstallation().getServer();
		DbInstallation dbInstallation = RegisteredProductInsight.TYPE_NETWORK.getDbInstallation(dbServer, true, true);
		// With 2 or more instances this returns false and uninstall leaves the server scripts in
		// place.
		if (dbInstallation.getInstallationInstances(false).size() == 1)
			return true;
		return false;
	}

	/**
	 * Runs three scripts in a fixed order (verify, install, action items), each with a fresh input
	 * that has auto input turned off.
	 */
	private void installScripts() throws PssInternalException {
		DbServer dbServer = getComponentInstallation().getServer();
		ScriptInput scriptInput = new ScriptInput();

		scriptInput.setAutoInput(false);
		scriptInput.addLineWithoutValue(dbServer.getInstallationFolder());
		runScriptOnComponentServer("is-tcp-verify", scriptInput, true, false);
		
		scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);
		scriptInput.addLineWithoutValue(dbServer.getInstallationFolder());
		// Install and action items both get upgrade "0" and root "none"; the verify script gets
		// only the folder.
		scriptInput.addLine("is-action-upgrade", "0");
		scriptInput.addLine("v6-i3-root", "none");
		runScriptOnComponentServer("is-tcp-install", scriptInput, true, false);

		scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);
		scriptInput.addLineWithoutValue(dbServer.getInstallationFolder());
		scriptInput.addLine("is-action-upgrade", "0");
		scriptInput.addLine("v6-i3-root", "none");
		// Only the action-items input adds "planned", here as the string "0".
		scriptInput.addLine("planned", "0");
		runScriptOnComponentServer("is-tcp-actions-items", scriptInput, true, true);
	}

	private void detectNetworkSettings() throws PssInternalException {
		DbServer dbServer = getComponentInstallation().getServer();
		ComplexParameter complexParameter;
		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);
		scriptInput.addLineWithoutValue(dbServer.getInstallationFolder());
		scriptInput.addLineWithoutValue(dbServer.getName());
		// Detection input is the installation folder followed by the server name.
		ScriptInstallation scriptInstallation = runScriptOnComponentServer("is-tcp-detect", scriptInput, true, true);
		
		// When the script did not need to run, the else branch writes fixed defaults instead of
		// detected values.
		if (scriptInstallation.isRunScriptRequired()) {
			// A detection run that returns no results is treated as an error and raises
			// InfraException.
			if (scriptInstallation.getScriptResults().size() == 0)
				throw new InfraException(null, "missing detected data in script is-tcp-detect result");
			
			ListIterator<ScriptResult>  scriptResultListIterator = scriptInstallation.getScriptResults().listIterator();
			while (scriptResultListIterator.hasNext()) {
				// Each result is cast to ScriptResultDetect, so a result of another type throws
				// ClassCastException.
				ScriptResultDetect scriptResultDetect = (ScriptResultDetect)scriptResultListIterator.next();
				// Matching uses indexOf, so any detected name containing the key matches; e.g. on
				// server "s1" a "physical_server" result sets "detected-physical-server_s1".
				if (scriptResultDetect.getDetectedName().indexOf("kernel_device_name") != -1)
					getSetupProcess().getParameters().setParameter("detected-network-kernel-device_" + dbServer.getName(), scriptResultDetect.getDetectedValue());
				if (scriptResultDetect.getDetectedName().indexOf("distributed_network") != -1)
					getSetupProcess().getParameters().setParameter("detected-distributed-network_" + dbServer.getName(), scriptResultDetect.getDetectedValue());
				if (scriptResultDetect.getDetectedName().indexOf("physical_server") != -1)
					getSetupProcess().getParameters().setParameter("detected-physical-server_" + dbServer.getName(), scriptResultDetect.getDetectedValue());
			}
			// The full result list, not only IP entries, is handed to the complex parameter stored
			// under "products/insight/hosts/<server>/ips" with field "ip".
			complexParameter = new ComplexParameter("detected-network-ips_" + dbServer.getName(), scriptInstallation.getScriptResults(), "products/insight/hosts/" + dbServer.getName() + "/ips", "ip", null);
		} else {
			getSetupProcess().getParameters().setParameter("detected-network-kernel-device_" + dbServer.getName(), "/dev/tcp");
			complexParameter = new ComplexParameter("detected-network-ips_" + dbServer.getName(), "ip", "127.0.0.1");
		}
		// Both branches end by storing the IP complex parameter.
		getSetupProcess().getParameters().setParameter(complexParameter);
	}

	@Override
	protected void doUninstall() throws PssInternalException {
		// Any instance that is not the last returns here without running a script.
		if (!isLastOnServer())
			return;
		DbServer dbServer = getComponentInstallation().getServer();
		ScriptInput scriptInput = new ScriptInput();

		scriptInput.setAutoInput(false);
		scriptInput.addLineWithoutValue(dbServer.getInstallationFolder());
		new InsightInstallerUtilities().addAmountOfAgents(scriptInput, getComponentInstallation());
		// Here "planned" is passed as the int 0, whereas install passes the string "0".
		scriptInput.addLine("planned", 0);
		// Uninstall scripts use the "is-istcp" prefix, not the "is-tcp" prefix used for install
		// and detection.
		runScriptOnComponentServer("is-istcp-uninstall", scriptInput, true, false);

		scriptInput = new ScriptInput();

		scriptInput.setAutoInput(false);
		scriptInput.addLineWithoutValue(dbServer.getInstallationFolder());
		runScriptOnComponentServer("is-istcp-uninstall-action-items", scriptInput, true, true);
	}

	@Override
	protected InstallerPriority getPriority() {
		return InstallerPriority.INSTALL_NORMAL;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		// These estimates are constant; install reports 20 even when it only detects and skips the
		// scripts.
		return 5;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return 20;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return 10;
	}
}
