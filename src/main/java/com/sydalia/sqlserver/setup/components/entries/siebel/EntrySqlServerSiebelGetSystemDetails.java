/*
 * Runs the inherited Siebel system-detail detection only on SQL Server proxies; on other proxies
 * invoke returns null without calling the parent. The parent's script run is shaped by three hooks
 * here: the service id names the "sq-siebel-detect" script, the extra input adds the collector
 * server's machine name under the siebel-server key, and the stdout-format flag returns true.
 */
package com.sydalia.sqlserver.setup.components.entries.siebel;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.entries.EntrySiebelGetSystemDetails;

import org.jdom.Element;

public class EntrySqlServerSiebelGetSystemDetails extends EntrySiebelGetSystemDetails
{
    public EntrySqlServerSiebelGetSystemDetails(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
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
        return "sq-siebel-detect";
    }
    @Override
    protected void setAdditionalInputLines(ScriptInput inputs) throws PssInternalException
    {
        // The machine name comes from the collector-server-machine-name parameter, the same one
        // the SQL Server verify entry reads.
        inputs.addLine("siebel-server", getParameters().getParameterValue("collector-server-machine-name", true));
    }

    @Override
    protected boolean supportNewScriptStdoutFormat()
    {
        return true;
    }
}
