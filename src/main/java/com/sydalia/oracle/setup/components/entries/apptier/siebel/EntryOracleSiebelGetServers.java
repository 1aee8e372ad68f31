/*
 * Lists servers of the Siebel product type through EntryGetServers, and is active only when the
 * proxy configuration reports an Oracle environment. Outside one, invoke returns null and
 * isMandatory returns false, so the entry neither produces output nor is required.
 */
package com.sydalia.oracle.setup.components.entries.apptier.siebel;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class EntryOracleSiebelGetServers extends EntryGetServers {

    public EntryOracleSiebelGetServers(SetupProcess setupProcess) throws PssInternalException {
        // RegisteredProductOracle.TYPE_SIEBEL is handed to the base entry as the product type of
        // the servers it lists.
        super(setupProcess, RegisteredProductOracle.TYPE_SIEBEL);

        addScope("detected-proxy-id");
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
}
