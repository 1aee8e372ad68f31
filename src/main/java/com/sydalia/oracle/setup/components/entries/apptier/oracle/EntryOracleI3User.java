package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Name of the i3 (collector schema) user. Also builds the connection input shared by the Oracle
 * scripts that run against the instance.
 */
public class EntryOracleI3User extends CollectionEntryDetectOneField {

    public EntryOracleI3User(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "oracle-i3-user";
    }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException {
        return true;
    }

    /**
     * Connection lines under the instance registry path, for example
     * "/registry/instances/oracle/srv1/ORCL/home ...". The DBA user, password and connect role
     * follow OracleDbaUser, so a non-install mode connects with the i3 user as NORMAL.
     */
    public static ScriptInput getScriptInput(SetupProcess setupProcess) throws PssInternalException {
        Parameters parameters = setupProcess.getParameters();
        String prefix = RegisteredProductOracle.getRegistryInstance(setupProcess);

        ScriptInput scriptInput = new ScriptInput();
        scriptInput.setAutoInput(false);
        scriptInput.addLine("connect_type", OracleDbaUser.getConnectAs(setupProcess));
        scriptInput.addLineWithoutValue(prefix);
        scriptInput.addLine(prefix + "home", parameters.getParameterValue("oracle-home", true));
        scriptInput.addLine(prefix + "connection/dba-user", OracleDbaUser.getDbaUser(setupProcess));
        scriptInput.addPasswordLine(prefix + "connection/dba-password", OracleDbaUser.getDbaEncryptedPassword(setupProcess));
        scriptInput.addLine(prefix + "connection/oracle-listener-port", parameters.getParameterValue("oracle-port", true));
        scriptInput.addLine(prefix + "connection/version", parameters.getParameterValue("oracle-version", true));
        scriptInput.addLine(prefix + "connection/connection-pool-server", parameters.getParameterValue("oracle-connection-pool-server", true));
        return scriptInput;
    }
}
