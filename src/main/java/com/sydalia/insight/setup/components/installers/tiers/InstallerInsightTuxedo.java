/*
 * Installs, edits and uninstalls the Tuxedo tier of an Insight instance by running scripts on the
 * component's server. Each operation runs two scripts in order: first the main script, then an
 * action-items script. The action-items script is fed a hand-built ScriptInput holding the server
 * installation folder, the instance id and name, and the tuxedo-version and tuxedo-config-file
 * parameters. Edit reuses the install path completely, and its time estimate is the install
 * estimate.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.insight.setup.components.installers.InsightInstallerUtilities;
import com.sydalia.insight.setup.components.processes.SetupProcessTierTuxedo;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInsightTuxedo extends InstallerComponent {
    public InstallerInsightTuxedo(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
        super(setupProcess, componentInstallation);
    }


    /**
     * An edit re-runs the full install sequence, so both install scripts must tolerate running
     * against an existing installation.
     */
    @Override
    protected void doEdit() throws PssInternalException {
        doInstall();
    }


    @Override
    protected void doInstall() throws PssInternalException {
        // The cast requires the process to be a SetupProcessTierTuxedo; any other type throws
        // ClassCastException here.
        SetupProcessTierTuxedo setupProcess = (SetupProcessTierTuxedo)getSetupProcess();

        // The main install script takes its input ready-made from the setup process, unlike the
        // action-items script below.
        ScriptInput scriptInput = setupProcess.getTuxedoScriptInput();
        runScriptOnComponentServer("is-tuxedo-install", scriptInput, true, false);

        // A fresh ScriptInput replaces the first one, so the action-items script sees only the
        // lines added below.
        scriptInput = new ScriptInput();
        scriptInput.setAutoInput(false);

        // The installation folder goes first as a bare line, ahead of the keyed lines.
        scriptInput.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
        scriptInput.addLine("is-action-upgrade", "0");
        // Install takes the id from getAllocatedInstanceId, while uninstall takes it from the
        // stored DbInstance.
        scriptInput.addLine("instance-id", setupProcess.getAllocatedInstanceId(true));
        scriptInput.addLine("instance-name", setupProcess.getInstanceName());
        scriptInput.addLine("tuxedo-version", getParameters().getParameterValue("tuxedo-version", true));
        scriptInput.addLine("tuxedo-config-file", getParameters().getParameterValue("tuxedo-config-file", true));

        runScriptOnComponentServer("is-tuxedo-action-items", scriptInput, true, true);
    }


    @Override
    protected void doUninstall() throws PssInternalException {
        SetupProcessTierTuxedo setupProcess = (SetupProcessTierTuxedo)getSetupProcess();

        // The uninstall paths come from the instance's database server, not from the component
        // installation's server.
        DbServer dbServer = setupProcess.getInstanceDbServer();

        ScriptInput scriptInput = new ScriptInput();
        scriptInput.setAutoInput(false);

        scriptInput.addLineWithoutValue(dbServer.getInstallationFolder());
        // With a server named srv1 and an instance named inst1, this line reads
        // /instances/tuxedo/srv1/inst1.
        scriptInput.addLineWithoutValue("/instances/tuxedo/" + dbServer.getName() + "/" + setupProcess.getInstanceName());

        (new InsightInstallerUtilities()).addAmountOfAgents(scriptInput, getComponentInstallation());

        runScriptOnComponentServer("is-istux-uninstall", scriptInput, true, false);

        // The action-items input is rebuilt the same way as in doInstall, with "is-action-upgrade"
        // again set to "0".
        scriptInput = new ScriptInput();
        scriptInput.setAutoInput(false);

        scriptInput.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
        scriptInput.addLine("is-action-upgrade", "0");
        scriptInput.addLine("instance-id", setupProcess.getDbInstance().getId());
        scriptInput.addLine("instance-name", setupProcess.getInstanceName());
        scriptInput.addLine("tuxedo-version", getParameters().getParameterValue("tuxedo-version", true));
        scriptInput.addLine("tuxedo-config-file", getParameters().getParameterValue("tuxedo-config-file", true));

        runScriptOnComponentServer("is-istux-uninstall-action-items", scriptInput, true, true);
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException {
        return getTimeEstimationInstall();
    }


    @Override
    protected int getTimeEstimationInstall() throws PssInternalException {
        return 10;
    }


    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException {
        return 10;
    }


    /**
     * The Tuxedo installer reports the normal install priority.
     */
    @Override
    protected InstallerPriority getPriority() {
        return InstallerPriority.INSTALL_NORMAL;
    }
}
