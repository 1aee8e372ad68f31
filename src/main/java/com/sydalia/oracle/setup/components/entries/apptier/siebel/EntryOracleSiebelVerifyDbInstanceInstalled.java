/*
 * Checks that a Siebel database instance is installed, and only in an Oracle environment.
 * getDatabaseInstance accepts the combined "instance (server)" label, splits it into parameters
 * through the shared helper in EntryOracleSiebelGetSystemDetails, then reads both names back and
 * loads the server and its Oracle instance from the proxy.
 */
package com.sydalia.oracle.setup.components.entries.apptier.siebel;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.entries.EntrySiebelVerifyDbInstanceInstalled;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

import org.jdom.Element;

public class EntryOracleSiebelVerifyDbInstanceInstalled extends EntrySiebelVerifyDbInstanceInstalled {

    public EntryOracleSiebelVerifyDbInstanceInstalled(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
        // The server-name scope is needed because getDatabaseInstance reads that parameter as
        // mandatory.
        addScope(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_SERVER_NAME);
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
    public DbInstance getDatabaseInstance(String dbInstanceName) throws PssInternalException {
        // This writes the parameters as a side effect; a label without parentheses leaves them as
        // they were, and the values read below are whatever was stored before.
        EntryOracleSiebelGetSystemDetails.setInstanceServerDetails((SetupProcessTierSiebel)getSetupProcess(),dbInstanceName);

        String dbServerName = getParameters().getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_SERVER_NAME,true);

        // The argument is replaced by the stripped instance name, e.g. "ORCL (dbhost)" becomes
        // "ORCL".
        dbInstanceName = getParameters().getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME,true);

        DbServer dbServer = DbServer.loadByProxyAndName(getSetupProcess().getProxy(),dbServerName,false,true);
        // The instance is looked up on the server loaded above, limited to Oracle technology.
        DbInstance databaseInstance = DbInstance.loadByServerTechnologyAndName(dbServer,RegisteredProductOracle.TECHNOLOGY_ORACLE, dbInstanceName, false,true);

        return databaseInstance;
    }
}
