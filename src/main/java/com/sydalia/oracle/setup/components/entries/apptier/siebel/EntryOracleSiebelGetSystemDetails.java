/*
 * Runs Siebel system detection through the "or-siebel-detect" script, and only in an Oracle
 * environment. Before the base execution, the combined "instance (server)" label chosen for the
 * database instance name is split into separate instance and server parameters.
 * setInstanceServerDetails is public and static so the verify-db-instance entry can reuse the same
 * parsing.
 */
package com.sydalia.oracle.setup.components.entries.apptier.siebel;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.entries.EntrySiebelGetSystemDetails;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

import org.jdom.Element;

public class EntryOracleSiebelGetSystemDetails extends EntrySiebelGetSystemDetails {

    public EntryOracleSiebelGetSystemDetails(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    public Element invoke() throws PssInternalException {
        ProxyConfiguration proxyConfiguration = new ProxyConfiguration(getSetupProcess().getProxy());

        if (!proxyConfiguration.isOracleEnvironment()) {
            return null;
        }

        return super.invoke();
    }

    @Override
    protected boolean isMandatory() throws PssInternalException {
        // Mandatory only when the base entry says so and the proxy is in an Oracle environment.
        if (!super.isMandatory()) {
            return false;
        }

        ProxyConfiguration proxyConfiguration = new ProxyConfiguration(getSetupProcess().getProxy());

        return proxyConfiguration.isOracleEnvironment();
    }

    @Override
    protected String getServiceIdForScript() {
        return "or-siebel-detect";
    }

    @Override
    protected void setAdditionalInputLines(ScriptInput scriptInput) throws PssInternalException {
    }

    @Override
    protected void execute() throws PssInternalException {
        // This value may still be the combined "instance (server)" label picked from the database
        // list.
        String databaseDetails = getParameters().getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME, true);

        // Splitting first means the parameters hold the separate names when the base execution
        // runs.
        setInstanceServerDetails((SetupProcessTierSiebel)getSetupProcess(),databaseDetails);

        super.execute();
    }

    public static void setInstanceServerDetails(SetupProcessTierSiebel setupProcess , String databaseDetails) throws PssInternalException{
        // Example: "ORCL (dbhost)" has "(" at 5 and ")" at 12, giving instance "ORCL" and server
        // "dbhost" after trimming; the first "(" and the first ")" are used.
        int indexLeftParenthesis = databaseDetails.indexOf("(");
        int indexRightParenthesis = databaseDetails.indexOf(")");

        // Without both parentheses, e.g. a plain "ORCL", both parameters are left unchanged.
        if (indexLeftParenthesis == -1 || indexRightParenthesis == -1) {
            return;
        }

        String databaseInstanceName = databaseDetails.substring(0, indexLeftParenthesis).trim();
        String databaseServerName = databaseDetails.substring(indexLeftParenthesis + 1, indexRightParenthesis).trim();

        setupProcess.getParameters().setParameter(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME, databaseInstanceName);
        setupProcess.getParameters().setParameter(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_SERVER_NAME, databaseServerName);
    }

    @Override
    protected boolean supportNewScriptStdoutFormat() {
        return false;
    }
}
