/*
 * Verifies a Siebel enterprise through the "or-siebel-verify" script, and only in an Oracle
 * environment. The instance-name parameter is passed to the script as its enterprise-name line,
 * and the old stdout format is kept.
 */
package com.sydalia.oracle.setup.components.entries.apptier.siebel;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.entries.EntrySiebelVerifyInstance;

import org.jdom.Element;

public class EntryOracleSiebelVerifyInstance extends EntrySiebelVerifyInstance {

    public EntryOracleSiebelVerifyInstance(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        // instance-name is a scope because setAdditionalInputLines reads it as a mandatory
        // parameter.
        addScope("instance-name");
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

    @Override
    protected String getServiceIdForScript() {
        return "or-siebel-verify";
    }

    @Override
    protected void setAdditionalInputLines(ScriptInput scriptInput) throws PssInternalException {
        // The collected instance name is sent to the script under the enterprise-name key.
        scriptInput.addLine("enterprise-name", getParameters().getParameterValue("instance-name", true));
    }

    @Override
    protected boolean supportNewScriptStdoutFormat() {
        return false;
    }
}
