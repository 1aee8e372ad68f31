/*
 * Verifies the SAP connection settings by running the or-verify-sap script against the database
 * server named by collector-server-machine-name. It is registered as a verify-advanced verifier
 * and is mandatory only when the inherited rule holds and install-sap-inter-point is true. It does
 * nothing when that flag is false. The script input carries the server name, the instance name and
 * the six SAP fields.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.server.Server;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Runs a script which verifies the SAP connection settings
 */
public class EntryOracleSapVerify extends CollectionEntryVerifierNoResponse {

    public EntryOracleSapVerify(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess, "verify-advanced");
        addScope("instance-name");
        addScope("install-sap-inter-point");
        addScope("oracle-sap-system-name");
        addScope("oracle-sap-default-application-server");
        addScope("oracle-sap-system-number");
        addScope("oracle-sap-user");
        addScope("oracle-sap-encrypted-password");
        addScope("oracle-sap-client-id");
        addScope("detected-proxy-id");
    }

    /**
     * A false flag makes the verification optional, whatever the parent rule says.
     */
    public boolean isMandatory() throws PssInternalException {
        if (!super.isMandatory()) return false;
        if (getParameters().getParameterValueAsBoolean("install-sap-inter-point", true)) return true;
        return false;
    }

    protected void execute() throws PssInternalException {
        Parameters parameters = getParameters();
        if (!parameters.getParameterValueAsBoolean("install-sap-inter-point", true)) return;
        // The server comes from the setup process's server list; its name goes into the script
        // input and its DbServer is the script's target.
        Server dbServer = getSetupProcess().getServers().getServerByParameter("collector-server-machine-name", true);

        ScriptInput scriptInput = new ScriptInput();
        scriptInput.setAutoInput(false);
        scriptInput.addLine("db-server", dbServer.getName());
        scriptInput.addLine("db-instance", parameters.getParameterValue("instance-name", true));
        scriptInput.addLine("system_id", parameters.getParameterValue("oracle-sap-system-name", true));
        scriptInput.addLine("default-app-server", parameters.getParameterValue("oracle-sap-default-application-server", true));
        scriptInput.addLine("system-number", parameters.getParameterValue("oracle-sap-system-number", true));
        scriptInput.addLine("username", parameters.getParameterValue("oracle-sap-user", true));
        // Only the password uses addPasswordLine; the other seven values are added as plain lines.
        scriptInput.addPasswordLine("password", parameters.getParameterValue("oracle-sap-encrypted-password", true));
        scriptInput.addLine("client-id", parameters.getParameterValue("oracle-sap-client-id", true));

        ScriptCollection script = new ScriptCollection(getSetupProcess(),"or-verify-sap",scriptInput,dbServer.getDbServer());
        // The stdout format is set before invoke, so it applies to this run of the script.
        script.setOldStdoutFormat(true,false);
        script.invoke();
    }
}
