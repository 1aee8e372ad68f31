/*
 * Verifies a database instance by running the "sy-verify-instance" script on the collector's
 * database server, with connection details taken from collected parameters. After the script runs,
 * the detected version is stored as sybase-version and the instance name is passed to
 * SetupProcessTierRemote.setInstanceName. Subclasses shape the script input by overriding getInput
 * and getStdinConnectToPw, as EntrySybaseOsConnectionVerify does. The process must be a
 * SetupProcessTierSybase that also implements the OS-authentication interface, because both casts
 * are made.
 */
package com.sydalia.sybase.setup.components.entries.apptier.sybase;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.services.core.setup.InterfaceSetupProcessWithOsAuthetication;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierRemote;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.processes.SetupProcessTierSybase;

import java.util.LinkedList;

public class EntrySybaseVerifyInstance extends CollectionEntryVerifierNoResponse {


    public EntrySybaseVerifyInstance(SetupProcess process) throws PssInternalException {
        super(process, null);
        // These seven parameters form the entry's scope.
        addScope("detected-proxy-id");
        addScope("collector-server-machine-name");
        addScope("instance-server-machine-name");
        addScope("sybase-instance-name");
        addScope("sybase-port");
        addScope("sybase-i3-user");
        addScope("sybase-i3-encrypted-password");

    }


    /**
     * Subclasses may call this and append lines to the input it returns.
     */
    protected ScriptInput getInput() throws PssInternalException {

        ScriptInput input = new ScriptInput();

        // Auto input is off, so only the lines added below reach the script.
        input.setAutoInput(false);

        // Each parameter is sent under a shorter key, e.g. collector-server-machine-name goes out
        // as server.
        input.addLine("server", getParameters().getParameterValue("collector-server-machine-name", true));
        input.addLine("instance-server", getParameters().getParameterValue("instance-server-machine-name", true));
        input.addLine("instance-name", getParameters().getParameterValue("sybase-instance-name", true));
        input.addLine("port", getParameters().getParameterValue("sybase-port", true));
        input.addLine("username", getParameters().getParameterValue("sybase-i3-user", true));
        input.addLineDirect("sybase-i3-encrypted-password", getParameters());
        // This line is added by path without a value.
        input.addLineWithoutValue("/products/i3fp/install/properties/output-script");
        // The version check is requested here; execute later scans the script results for a
        // detected version.
        input.addLine("ischeckversion", true);
        // The monitor port is always sent as an empty string.
        input.addLine("monitor-port", "");
        // The value comes from an overridable method, so subclasses can force it.
        input.addLine("connect-to-pw", getStdinConnectToPw());

        return (input);
    }

    protected boolean getStdinConnectToPw() throws PssInternalException {

        InterfaceSetupProcessWithOsAuthetication process = (InterfaceSetupProcessWithOsAuthetication)getSetupProcess();

        // This yields true when OS authentication is not required and false when it is. For
        // example, a process needing OS authentication gives false.
        boolean connect = !process.isOsAuthenticationRequired(false);

        return (connect);
    }

    @Override
    protected void execute() throws PssInternalException {

        SetupProcessTierSybase process =
            (SetupProcessTierSybase) getSetupProcess();

        ScriptCollection script = runScript(getSetupProcess(), "sy-verify-instance",
                    getInput(), process.getCollectorDbServer());

        // The version is stored before the instance name. If setVersion throws, setInstanceName is
        // not reached.
        setVersion(script);

        SetupProcessTierRemote.setInstanceName(getParameters(), getDefaults(),
                "sybase-instance-name");
    }

    // Try to find the sybase version from the script output (if any)
    private void setVersion(Script script) throws PssInternalException {
        // The results are fetched first but are only scanned when the script actually had to run.
        LinkedList<ScriptResult> results = script.getScriptResults();

        // When the script was not required, sybase-version is set to 10 only if no such parameter
        // exists yet. An existing value is left alone, and no version error can occur on this
        // path.
        if (!script.isRunScriptRequired()) {
            // If no need to run script - then
            // set the default sybase version to 10 (if needed)
            if (getParameters().getParameter("sybase-version", false) == null) {
                setParameterAndForceDefaults("sybase-version", 10);
            }
            return;
        }

        // find the first detected scope ending with 'version'
        boolean versionSet = false;
        // Only detect results are considered, and the first one whose name ends in "version" wins.
        // For example, with detected names "host" and "db-version", the value of "db-version" is
        // stored and the loop stops.
        for (ScriptResult result : results) {
            if (!(result instanceof ScriptResultDetect)) {
                continue;
            }
            String name = ((ScriptResultDetect) result).getDetectedName();
            String value = ((ScriptResultDetect)result).getDetectedValue();
            if (name.endsWith("version")) {
                setParameterAndForceDefaults(new Parameter("sybase-version", value));
                versionSet = true;
                break;
            }
        }

        // A script that ran without reporting any matching result makes this entry fail with an
        // InfraException.
        if (!versionSet) {
            throw new InfraException(null, "could not find Sybase version in script results");
        }
    }

    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException {
        // The entry reports the VALUES_BYPASS priority.
        return(CollectionEntryPriority.VALUES_BYPASS);
    }

}
