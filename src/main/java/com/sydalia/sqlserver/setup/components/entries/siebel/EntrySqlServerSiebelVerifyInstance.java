/*
 * Verifies a Siebel installation on SQL Server by running the "sq-siebel-verify" script through
 * the parent. This happens only when the proxy is a SQL Server environment; otherwise invoke
 * returns null. The constructor adds the Siebel database instance name parameter to the scope, and
 * setAdditionalInputLines later reads that same parameter. The script input is built in a fixed
 * order: the collector server's installation folder without a key, then the siebel-server line,
 * then the sql-instance-name line.
 */
package com.sydalia.sqlserver.setup.components.entries.siebel;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.entries.EntrySiebelVerifyInstance;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

import org.jdom.Element;

public class EntrySqlServerSiebelVerifyInstance extends EntrySiebelVerifyInstance
{
    public EntrySqlServerSiebelVerifyInstance(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
        addScope("detected-proxy-id");
        addScope(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME);
    }

    @Override
    public Element invoke() throws PssInternalException
    {
        ProxyConfiguration proxyConfiguration = new ProxyConfiguration(getSetupProcess().getProxy());
        if (!proxyConfiguration.isSqlServerEnvironment()) {
            return null;
        }
        return super.invoke();
    }

    @Override
    protected String getServiceIdForScript()
    {
        return "sq-siebel-verify";
    }
    
    @Override
    protected void setAdditionalInputLines(ScriptInput inputs) throws PssInternalException
    {
        // the collector server's installation folder is passed as the first input line
        String serverMachineName = getParameters().getParameterValue("collector-server-machine-name", true);
        // The server record is loaded by the collector's machine name on the current proxy only to
        // obtain its installation folder. The same name is then reused as the siebel-server value.
        DbServer server = DbServer.loadByProxyAndName(getSetupProcess().getProxy(),serverMachineName, false, true);
        inputs.addLineWithoutValue(server.getInstallationFolder());
        inputs.addLine("siebel-server", serverMachineName);
        // The instance name is read from the parameter that the constructor put into this entry's
        // scope.
        String sqlInstanceName = getParameters().getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME, true);
        inputs.addLine("sql-instance-name", sqlInstanceName);
    }

    @Override
    protected boolean supportNewScriptStdoutFormat()
    {
        return true;
    }
}
