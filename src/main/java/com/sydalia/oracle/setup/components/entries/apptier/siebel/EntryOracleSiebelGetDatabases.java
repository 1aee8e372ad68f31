/*
 * Lists Siebel databases of Oracle technology, and is active only when the proxy configuration
 * reports an Oracle environment. Each instance name shown is turned into an "instance (server)"
 * label, both in the result elements and, in EDIT mode, in the default value.
 * EntryOracleSiebelGetSystemDetails.setInstanceServerDetails later splits such a label back into
 * separate instance and server parameters.
 */
package com.sydalia.oracle.setup.components.entries.apptier.siebel;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.types.TechnologyCodeOracle;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.entries.EntrySiebelGetDatabases;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

import org.jdom.Element;

public class EntryOracleSiebelGetDatabases extends EntrySiebelGetDatabases {

    public EntryOracleSiebelGetDatabases(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
    }

    @Override
    public Element invoke() throws PssInternalException {
        // Outside an Oracle environment the entry returns null instead of the base result, and
        // isMandatory below returns false in the same case.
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
    protected TechnologyCode getDatabasesTechnology() {
        return new TechnologyCodeOracle();
    }

    @Override
    protected void setDatabaseAdditionalDetails(Element dbInstanceElement, DbInstance siebelDatabase) throws PssInternalException {
        // The instance name already in the element is extended with its server name, e.g. instance
        // ORCL on server dbhost becomes "ORCL (dbhost)".
        Element databaseInstanceNameElement = dbInstanceElement.getChild(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME);

        String datasbaseInstanceName = databaseInstanceNameElement.getText();
        String datasbaseServerName = siebelDatabase.getServer().getName();

        databaseInstanceNameElement.setText(datasbaseInstanceName + " (" + datasbaseServerName + ")");
    }

    @Override
    protected void handleDefaults() throws PssInternalException {
        super.handleDefaults();

        // In EDIT mode the stored default instance name is rewritten into the same "instance
        // (server)" format as the listed rows.
        if (getSetupProcess().getMode().equals(FactorySetupMode.EDIT)) {

            Defaults defaults = getDefaults();

            String databaseServerName = defaults.getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_SERVER_NAME);
            String databaseInstanceName = defaults.getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME);

            defaults.setDefaultValue(new Parameter(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME,
                    databaseInstanceName + " (" + databaseServerName + ")"), true);
        }
    }
}
